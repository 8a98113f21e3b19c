/*
 * Builds a tree of the card's files once: the root is the MF, and each DF node is filled by
 * listing that DF on the card, recursively. Selecting a node stores its DFHeader as the shared
 * selected file and flags it as new to view. It then announces the file's ID, type, access and
 * name by name through CommonGUIParameters.
 */
package GUILayer;

import BusinessLayer.AKiSFunctions;

import DataLayer.AkisCard;
import DataLayer.DFHeader;

import java.util.logging.Level;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The card's file structure: a tree from the MF down through every DF.
 */
public class PanelFileViewer extends javax.swing.JPanel {

    PanelMain mainPanel;
    CommonGUIParameters commonParam;
    AkisCard card;
    public JTree tree;

    public PanelFileViewer(AkisCard card, DFHeader[] dfList, PanelMain mainPanel) {
        this.card = card;
        this.mainPanel = mainPanel;
        commonParam = CommonGUIParameters.getInstance();
        DFHeader mf;
        // The MF is taken as the parent of the first entry; with no entries a bare MF header is
        // made, so the tree still has a root.
        if (dfList != null && dfList.length > 0) {
            mf = dfList[0].parent;
        } else {
            mf = new DFHeader();
            mf.FID = AKiSFunctions.FID_MF;
            mf.type = "DF";
        }
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(mf);
        addChildren(root, dfList);
        setLayout(null);
        setOpaque(false);
        tree = new JTree(root);
        // The row count grows as rows expand, so every level ends up open.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        tree.addTreeSelectionListener(this::treeValueChanged);
        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setBounds(0, 0, 294, 296);
        add(scrollPane);
    }

    private void addChildren(DefaultMutableTreeNode node, DFHeader[] children) {
        if (children == null) {
            return;
        }
        for (DFHeader child : children) {
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
            node.add(childNode);
            if (child.isDF()) {
                try {
                    // A failed listing is logged and leaves only that DF without children; its
                    // siblings are still walked.
                    addChildren(childNode, AKiSFunctions.AKS_Dir(card, child.FID, child.parent));
                } catch (Exception ex) {
                    CommonGUIParameters.logger.log(Level.WARNING, ex.toString());
                }
            }
        }
    }

    private void treeValueChanged(TreeSelectionEvent evt) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (node == null) {
            return;
        }
        // Every node, root included, holds a DFHeader, so the cast holds.
        DFHeader file = (DFHeader) node.getUserObject();
        commonParam.selectedFile = file;
        commonParam.isNewFiletoView = true;
        commonParam.DF_ID = file.FID;
        commonParam.setChangedObject("DF_ID");
        commonParam.DF_type = file.type;
        commonParam.setChangedObject("DF_type");
        // DF_erisim has no field to set, because the access text is read from selectedFile, which
        // is set above.
        commonParam.setChangedObject("DF_erisim");
        commonParam.DF_isim = file.name;
        commonParam.setChangedObject("DF_isim");
    }
}
