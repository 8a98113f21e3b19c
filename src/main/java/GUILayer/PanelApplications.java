/*
 * Lists the DFs found directly under the MF of the selected reader's card, read once when the
 * panel is built. Selecting an entry stores it as the shared selected application through
 * CommonGUIParameters.
 */
package GUILayer;

import BusinessLayer.AKiSFunctions;

import DataLayer.CardReaderList;
import DataLayer.DFHeader;

import java.util.logging.Level;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

/**
 * The card's applications: the DFs under the MF. Picking one selects it.
 */
public class PanelApplications extends javax.swing.JPanel {

    PanelMain mainPanel;
    CommonGUIParameters commonParam;
    public JList<DFHeader> list;

    public PanelApplications(PanelMain mainPanel) {
        this.mainPanel = mainPanel;
        commonParam = CommonGUIParameters.getInstance();
        DefaultListModel<DFHeader> model = new DefaultListModel<DFHeader>();
        int readerIndex = commonParam.selectedReaderIndex;
        // The index is range-checked and the token must be present; otherwise, or if the directory
        // read fails, the list is simply empty.
        if (readerIndex >= 0 && readerIndex < CardReaderList.readers.size() && CardReaderList.readers.get(readerIndex).isTokenPresent()) {
            try {
                for (DFHeader df : AKiSFunctions.AKS_Dir(CardReaderList.readers.get(readerIndex).card, AKiSFunctions.FID_MF, null)) {
                    // EFs under the MF are left out.
                    if (df.isDF()) {
                        model.addElement(df);
                    }
                }
            } catch (Exception ex) {
                CommonGUIParameters.logger.log(Level.WARNING, ex.toString());
            }
        }
        setLayout(null);
        setOpaque(false);
        list = new JList<DFHeader>(model);
        list.addListSelectionListener(this::listValueChanged);
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setBounds(0, 0, 294, 296);
        add(scrollPane);
    }

    private void listValueChanged(ListSelectionEvent evt) {
        // Skips intermediate events while the selection is still changing, and the null value seen
        // when the selection is cleared.
        if (!evt.getValueIsAdjusting() && list.getSelectedValue() != null) {
            commonParam.setSelectedApplication(list.getSelectedValue());
        }
    }
}
