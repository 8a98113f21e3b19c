// Stand-in for a real smart card: its files, PINs and retry counters, read from a card file
// (system property stubcard.file, default stubs/card.txt) and written back after every change.
package stubcard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.smartcardio.CommandAPDU;

final class StubCard {
    private static final int PIN_TRIES = 3, PUK_TRIES = 10;

    private static final class Node {
        boolean df, verified;
        String path, name, pin, puk;
        int fid, line, lifecycle = 5, read, update, pinTries, pukTries;
        byte[] content;
        Node parent;
        final List<Node> children = new ArrayList<>();
    }

    private final Path file;
    private final List<String> lines;
    private byte[] serial = new byte[0];
    private String version = "", chip = "", phase = "";
    private final List<Node> nodes = new ArrayList<>();
    private Node mf, curDf, curEf;

    StubCard() throws IOException {
        file = Paths.get(System.getProperty("stubcard.file", "stubs/card.txt"));
        lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
        Map<String, Node> byPath = new HashMap<>();
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i).trim();
            if (l.isEmpty() || l.startsWith("#")) continue;
            try {
                String[] t = l.split("\\s+");
                String rest = l.substring(t[0].length()).trim();
                switch (t[0]) {
                    case "serial": serial = hex(rest); break;
                    case "version": version = rest; break;
                    case "chip": chip = rest; break;
                    case "phase": phase = rest; break;
                    case "DF":
                    case "EF": {
                        Node n = new Node();
                        n.line = i;
                        n.df = t[0].equals("DF");
                        n.path = t[1];
                        n.name = t[2];
                        n.fid = Integer.parseInt(t[1].substring(t[1].length() - 4), 16);
                        if (n.df) {
                            n.lifecycle = Integer.parseInt(t[3], 16);
                            n.pin = t[4].equals("-") ? null : t[4];
                            n.puk = t[5].equals("-") ? null : t[5];
                            n.pinTries = Integer.parseInt(t[6]);
                            n.pukTries = Integer.parseInt(t[7]);
                        } else {
                            n.read = Integer.parseInt(t[3], 16);
                            n.update = Integer.parseInt(t[4], 16);
                            n.content = hex(t[5]);
                        }
                        int slash = n.path.lastIndexOf('/');
                        if (slash < 0) {
                            mf = n;
                        } else {
                            n.parent = byPath.get(n.path.substring(0, slash));
                            if (n.parent == null || !n.parent.df) throw new IllegalArgumentException("no parent DF");
                            n.parent.children.add(n);
                        }
                        byPath.put(n.path, n);
                        nodes.add(n);
                        break;
                    }
                    default: throw new IllegalArgumentException("unknown keyword " + t[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + (i + 1) + ": " + e.getMessage(), e);
            }
        }
        if (mf == null || !mf.df) throw new IOException(file + ": no MF");
        curDf = mf;
    }

    synchronized byte[] process(byte[] apdu) {
        CommandAPDU c;
        try {
            c = new CommandAPDU(apdu);
        } catch (IllegalArgumentException e) {
            return sw(0x6700);
        }
        int p1 = c.getP1(), p2 = c.getP2(), ne = c.getNe();
        byte[] d = c.getData();
        if (c.getCLA() == 0x00) {
            switch (c.getINS()) {
                case 0xA4: return select(p1, p2, d, ne);
                case 0xB0: return read(p1 << 8 | p2, d, ne == 0 ? 256 : ne);
                case 0xD6: return update(p1 << 8 | p2, d);
                case 0x20: return verify(p1, p2, d);
                case 0x24: return change(p1, p2, d);
                case 0x2C: return unblock(p1, p2, d);
                default: return sw(0x6D00);
            }
        }
        if (c.getCLA() == 0x80) {
            switch (c.getINS()) {
                case 0x16: return list(p1, p2, d, ne);
                case 0xCA: return info(p1, p2, d, ne);
                default: return sw(0x6D00);
            }
        }
        return sw(0x6E00);
    }

    private byte[] select(int p1, int p2, byte[] d, int ne) {
        // Only P1 00 (a file ID among the current DF's children, or 3F00) and P1 04 (a DF name)
        // are accepted. ISO 7816-4 also defines other P1 selection modes, such as selection by
        // path, and here they get 6A86.
        if (p2 != 0 || (p1 != 0x00 && p1 != 0x04)) return sw(0x6A86);
        Node found = null;
        if (p1 == 0x00) {
            if (d.length != 2) return sw(0x6700);
            int fid = (d[0] & 0xFF) << 8 | (d[1] & 0xFF);
            if (fid == 0x3F00) found = mf;
            else for (Node n : curDf.children) if (n.fid == fid) found = n;
        } else {
            if (d.length == 0) return sw(0x6700);
            for (Node n : nodes) if (n.df && Arrays.equals(n.name.getBytes(StandardCharsets.US_ASCII), d)) found = n;
        }
        if (found == null) return sw(0x6A82);
        if (found.df) {
            curDf = found;
            curEf = null;
        } else {
            curEf = found;
        }
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        byte[] name = found.name.getBytes(StandardCharsets.US_ASCII);
        f.writeBytes(new byte[] {(byte) 0x82, 1, (byte) (found.df ? 0x38 : 0x01), (byte) 0x83, 2, (byte) (found.fid >> 8), (byte) found.fid});
        if (!found.df) f.writeBytes(new byte[] {(byte) 0x80, 2, (byte) (found.content.length >> 8), (byte) found.content.length});
        f.write(0x84);
        f.write(name.length);
        f.writeBytes(name);
        f.writeBytes(new byte[] {(byte) 0x8A, 1, (byte) found.lifecycle, (byte) 0x86, 2, (byte) found.read, (byte) found.update});
        byte[] body = f.toByteArray();
        byte[] fcp = new byte[body.length + 2];
        fcp[0] = 0x62;
        fcp[1] = (byte) body.length;
        System.arraycopy(body, 0, fcp, 2, body.length);
        return ok(fcp, ne);
    }

    private byte[] read(int offset, byte[] d, int ne) {
        if (d.length != 0) return sw(0x6700);
        if (curEf == null) return sw(0x6986);
        if (!allowed(curEf.read)) return sw(0x6982);
        if (offset > curEf.content.length) return sw(0x6B00);
        return ok(Arrays.copyOfRange(curEf.content, offset, Math.min(curEf.content.length, offset + ne)), 0);
    }

    private byte[] update(int offset, byte[] d) {
        if (curEf == null) return sw(0x6986);
        if (!allowed(curEf.update)) return sw(0x6982);
        if (d.length == 0 || offset + d.length > curEf.content.length) return sw(0x6700);
        System.arraycopy(d, 0, curEf.content, offset, d.length);
        save(curEf);
        return sw(0x9000);
    }

    private byte[] verify(int p1, int p2, byte[] d) {
        if (p1 != 0 || p2 != 0x81) return sw(0x6A86);
        // VERIFY with no data is refused with 6700. ISO 7816-4 lets a card answer that empty form
        // with its retry count as 63Cx.
        if (d.length != 16) return sw(0x6700);
        int sw = check(curDf, false, pin(d, 0));
        if (sw == 0x9000) curDf.verified = true;
        return sw(sw);
    }

    private byte[] change(int p1, int p2, byte[] d) {
        if (p1 != 0 || (p2 != 0x81 && p2 != 0x82)) return sw(0x6A86);
        if (d.length != 32) return sw(0x6700);
        String newValue = pin(d, 16);
        if (newValue == null) return sw(0x6A80);
        boolean puk = p2 == 0x82;
        int sw = check(curDf, puk, pin(d, 0));
        if (sw == 0x9000) {
            if (puk) curDf.puk = newValue;
            else curDf.pin = newValue;
            save(curDf);
        }
        return sw(sw);
    }

    private byte[] unblock(int p1, int p2, byte[] d) {
        if (p1 != 0 || p2 != 0x81) return sw(0x6A86);
        if (d.length != 32) return sw(0x6700);
        String newPin = pin(d, 16);
        if (newPin == null) return sw(0x6A80);
        int sw = check(curDf, true, pin(d, 0));
        if (sw == 0x9000) {
            curDf.pin = newPin;
            curDf.pinTries = PIN_TRIES;
            save(curDf);
        }
        return sw(sw);
    }

    private byte[] list(int p1, int p2, byte[] d, int ne) {
        if (p1 != 0 || p2 != 0) return sw(0x6A86);
        if (d.length != 0) return sw(0x6700);
        byte[] r = new byte[curDf.children.size() * 2];
        for (int i = 0; i < curDf.children.size(); i++) {
            r[2 * i] = (byte) (curDf.children.get(i).fid >> 8);
            r[2 * i + 1] = (byte) curDf.children.get(i).fid;
        }
        return ok(r, ne);
    }

    private byte[] info(int p1, int p2, byte[] d, int ne) {
        if (p1 != 0) return sw(0x6A86);
        if (d.length != 0) return sw(0x6700);
        switch (p2) {
            case 1: return ok(serial, ne);
            case 2: return ok(version.getBytes(StandardCharsets.US_ASCII), ne);
            case 3: return ok(chip.getBytes(StandardCharsets.UTF_8), ne);
            case 4: return ok(phase.getBytes(StandardCharsets.UTF_8), ne);
            default: return sw(0x6A86);
        }
    }

    /** Checks a PIN (or PUK) of a DF against its retry counter, saves the DF and returns the status word. */
    private int check(Node df, boolean puk, String given) {
        String ref = puk ? df.puk : df.pin;
        if (ref == null) return 0x6A88;
        int tries = puk ? df.pukTries : df.pinTries;
        if (tries <= 0) return 0x6983;
        boolean right = ref.equals(given);
        tries = right ? (puk ? PUK_TRIES : PIN_TRIES) : tries - 1;
        if (puk) df.pukTries = tries;
        else df.pinTries = tries;
        if (!puk && !right) df.verified = false;
        save(df);
        return right ? 0x9000 : tries == 0 ? 0x6983 : 0x63C0 | tries;
    }

    private boolean allowed(int access) {
        return access == 0x00 || (access == 0x01 && curEf.parent.verified);
    }

    /** A 16-byte PIN block: ASCII digits then 0xFF padding; null when malformed. */
    private static String pin(byte[] d, int off) {
        int n = 0;
        while (n < 16 && d[off + n] != (byte) 0xFF) {
            if (d[off + n] < '0' || d[off + n] > '9') return null;
            n++;
        }
        for (int i = n; i < 16; i++) if (d[off + i] != (byte) 0xFF) return null;
        return n == 0 ? null : new String(d, off, n, StandardCharsets.US_ASCII);
    }

    /** Writes the node's changed fields back into its line (other lines and spacing untouched) and saves the file. */
    private void save(Node n) {
        String l = lines.get(n.line);
        if (n.df) {
            l = token(l, 4, n.pin == null ? "-" : n.pin);
            l = token(l, 5, n.puk == null ? "-" : n.puk);
            l = token(l, 6, Integer.toString(n.pinTries));
            l = token(l, 7, Integer.toString(n.pukTries));
        } else {
            l = token(l, 5, toHex(n.content));
        }
        lines.set(n.line, l);
        try {
            Files.write(file, (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String token(String line, int index, String value) {
        Matcher m = Pattern.compile("\\S+").matcher(line);
        for (int i = 0; i <= index; i++) m.find();
        return line.substring(0, m.start()) + value + line.substring(m.end());
    }

    private static byte[] ok(byte[] data, int ne) {
        int n = ne > 0 ? Math.min(ne, data.length) : data.length;
        byte[] r = new byte[n + 2];
        System.arraycopy(data, 0, r, 0, n);
        r[n] = (byte) 0x90;
        return r;
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] hex(String s) {
        s = s.replaceAll("\\s", "");
        if (s.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }
}
