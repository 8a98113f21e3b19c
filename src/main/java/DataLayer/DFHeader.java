package DataLayer;

import BusinessLayer.AKiSFunctions;

/**
 * A file of the card as its FCP describes it: a DF (application) or an EF.
 */
public class DFHeader {

    public String FID;
    public String type;
    public String name;
    public int size;
    public byte[] erisim;
    public int lifeCycle;
    public DFHeader parent;

    /** The FIDs from the MF down to this file, the MF itself left out. */
    public String[] getPath() {
        if (parent == null) {
            return FID == null || FID.equalsIgnoreCase(AKiSFunctions.FID_MF) ? new String[0] : new String[]{FID};
        }
        String[] p = parent.getPath();
        String[] path = java.util.Arrays.copyOf(p, p.length + 1);
        path[p.length] = FID;
        return path;
    }

    public boolean isDF() {
        return "DF".equals(type);
    }

    @Override
    public String toString() {
        return name == null ? FID : FID + " - " + name;
    }
}
