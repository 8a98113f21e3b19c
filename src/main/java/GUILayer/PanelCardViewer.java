/*
 * Builds a tree once, with a fixed root, one node per card reader and, for readers holding a
 * present token, one node per card object. A custom renderer labels each object with its type and
 * marks the card's default certificate. Selecting a node writes either the reader index or the
 * object with its ID, type and label into the shared CommonGUIParameters, announcing each field by
 * name. The wait label below the tree is toggled by setIconVisible and setIconInvisible.
 */
package GUILayer;

import DataLayer.CardObject;
import DataLayer.CardReader;
import DataLayer.CardReaderList;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import sun.security.pkcs11.wrapper.PKCS11Constants;

/**
 * A tree of the readers and, under each, its card's objects.
 */
public class PanelCardViewer extends javax.swing.JPanel {

    PanelMain mainPanel;
    CommonGUIParameters commonParam;
    public JTree tree;
    private JLabel waitLabel;

    public PanelCardViewer(PanelMain mainPanel) {
        this.mainPanel = mainPanel;
        commonParam = CommonGUIParameters.getInstance();
        initComponents();
    }

    private void initComponents() {
        setLayout(null);
        setOpaque(false);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(CommonGUIParameters.languages.getString("Common"));
        for (CardReader reader : CardReaderList.readers) {
            DefaultMutableTreeNode readerNode = new DefaultMutableTreeNode(reader);
            // Readers without a card or token still appear, as leaves.
            if (reader.card != null && reader.isTokenPresent()) {
                for (CardObject o : reader.card.objectList) {
                    readerNode.add(new DefaultMutableTreeNode(o));
                }
            }
            root.add(readerNode);
        }
        tree = new JTree(root);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
                super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
                // Root and reader nodes keep the default text.
                Object o = ((DefaultMutableTreeNode) value).getUserObject();
                if (o instanceof CardObject) {
                    CardObject co = (CardObject) o;
                    // An object node's parent is always its reader node, as built above, so the
                    // cast holds.
                    CardReader reader = (CardReader) ((DefaultMutableTreeNode) ((DefaultMutableTreeNode) value).getParent()).getUserObject();
                    // Only certificates can be marked, and only when their label equals the card's
                    // varsayilanSertifika string.
                    boolean varsayilan = co.type == PKCS11Constants.CKO_CERTIFICATE && co.label.equals(reader.card.varsayilanSertifika);
                    setText(co.label + " [" + nesneTipi(co.type) + "]" + (varsayilan ? " (Varsayılan)" : ""));
                }
                return this;
            }
        });
        // getRowCount grows as rows open, so the loop also reaches the reader rows revealed by
        // expanding the root, and every level ends up open.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        tree.addTreeSelectionListener(this::treeValueChanged);
        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setBounds(0, 0, 294, 274);
        add(scrollPane);
        waitLabel = new JLabel(CommonGUIParameters.languages.getString("Wait"));
        waitLabel.setBounds(5, 276, 280, 18);
        waitLabel.setVisible(false);
        add(waitLabel);
    }

    private void treeValueChanged(TreeSelectionEvent evt) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (node == null) {
            return;
        }
        Object o = node.getUserObject();
        // The root holds a plain string and falls through both branches, changing nothing.
        if (o instanceof CardReader) {
            // Cleared first, so the object is already null when the new reader index is set.
            commonParam.selectedCardObject = null;
            commonParam.setSelectedReaderIndex(CardReaderList.readers.indexOf(o));
        } else if (o instanceof CardObject) {
            int readerIndex = CardReaderList.readers.indexOf(((DefaultMutableTreeNode) node.getParent()).getUserObject());
            // Picking an object under another reader switches the reader first, before the object
            // is stored.
            if (readerIndex != commonParam.selectedReaderIndex) {
                commonParam.setSelectedReaderIndex(readerIndex);
            }
            CardObject co = (CardObject) o;
            commonParam.selectedCardObject = co;
            mainPanel.showObjectFeatures();
            // Each value is assigned before its name is announced, so observers read the new
            // value.
            commonParam.OF_ID = co.id;
            commonParam.setChangedObject("OF_ID");
            commonParam.OF_type = nesneTipi(co.type);
            commonParam.setChangedObject("OF_type");
            commonParam.OF_isim = co.label;
            commonParam.setChangedObject("OF_isim");
        }
    }

    /** The name of a PKCS#11 object class. */
    public static String nesneTipi(int type) {
        // Values 0 to 4 are the PKCS#11 object classes data, certificate, public key, private key
        // and secret key; any other class prints as its number.
        switch (type) {
            case 0: return "Veri";
            case 1: return "Sertifika";
            case 2: return "Açık Anahtar";
            case 3: return "Özel Anahtar";
            case 4: return "Gizli Anahtar";
            default: return String.valueOf(type);
        }
    }

    public void setIconVisible() {
        waitLabel.setVisible(true);
    }

    public void setIconInvisible() {
        waitLabel.setVisible(false);
    }
}
