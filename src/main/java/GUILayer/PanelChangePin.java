/*
 * One panel serves three operations on the selected application. It changes the PIN when changePIN
 * is set, changes the PUK when only changePUK is set, and unblocks the PIN with the PUK when
 * neither is set. setTextSistemPini sets the title, field labels and button text for the mode. The
 * button handler validates the three entries, calls the card and turns the returned status word
 * into a message. The three password fields belong to PanelMain and are reused, so they are
 * emptied when the panel is built and after every attempt.
 */
package GUILayer;

import BusinessLayer.AKiSFunctions;

import DataLayer.AkisCard;
import DataLayer.CardReaderList;

import java.awt.Font;
import java.text.MessageFormat;

import javax.smartcardio.CardException;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * Changes the PIN or the PUK of the selected application, or unblocks its PIN with the PUK,
 * as CommonGUIParameters.changePIN and changePUK say.
 */
public class PanelChangePin extends javax.swing.JPanel {

    PanelMain mainPanel;
    CommonGUIParameters commonParam;
    public JLabel label_baslik, label_fid, label_eski, label_yeni, label_yeni2;
    public JButton Button_Degistir;

    public PanelChangePin(PanelMain mainPanel) {
        this.mainPanel = mainPanel;
        commonParam = CommonGUIParameters.getInstance();
        initComponents();
        setTextSistemPini();
        setLabel_fid(commonParam.selectedApplication == null ? " - " : commonParam.selectedApplication.toString());
    }

    private void initComponents() {
        setLayout(null);
        setOpaque(false);
        label_baslik = new JLabel();
        label_baslik.setFont(new Font("Tahoma", Font.BOLD, 12));
        label_baslik.setBounds(10, 10, 280, 20);
        add(label_baslik);
        label_fid = PanelCardFeatures.addRow(this, "Uygulama:", 35);
        label_eski = new JLabel();
        label_yeni = new JLabel();
        label_yeni2 = new JLabel();
        JLabel[] labels = {label_eski, label_yeni, label_yeni2};
        // Rows sit 30 pixels apart, at y 70, 100 and 130.
        JPasswordField[] fields = {mainPanel.eskiPinF, mainPanel.yeniPinF, mainPanel.yeniPin2F};
        for (int i = 0; i < 3; i++) {
            fields[i].setText("");
            labels[i].setBounds(10, 70 + 30 * i, 135, 20);
            fields[i].setBounds(145, 70 + 30 * i, 135, 20);
            add(labels[i]);
            add(fields[i]);
        }
        Button_Degistir = new JButton();
        Button_Degistir.setBounds(145, 165, 135, 22);
        Button_Degistir.addActionListener(evt -> Button_DegistirActionPerformed());
        add(Button_Degistir);
    }

    /** The labels for the mode and the selected application. */
    public void setTextSistemPini() {
        String uygulama = commonParam.selectedApplication == null ? "" : " - " + commonParam.selectedApplication;
        // changePIN is tested first, so it wins if both flags are set.
        if (CommonGUIParameters.changePIN) {
            label_baslik.setText(CommonGUIParameters.languages.getString("ChangePIN") + uygulama);
            setLabels("Eski PIN:", "Yeni PIN:", "Yeni PIN (Tekrar):", "ChangePIN");
        } else if (CommonGUIParameters.changePUK) {
            label_baslik.setText(CommonGUIParameters.languages.getString("ChangePUK") + uygulama);
            setLabels("Eski PUK:", "Yeni PUK:", "Yeni PUK (Tekrar):", "ChangePUK");
        } else {
            label_baslik.setText(CommonGUIParameters.languages.getString("UnblockPIN") + uygulama);
            setLabels("PUK:", "Yeni PIN:", "Yeni PIN (Tekrar):", "UnblockPIN");
        }
    }

    private void setLabels(String eski, String yeni, String yeni2, String button) {
        label_eski.setText(eski);
        label_yeni.setText(yeni);
        label_yeni2.setText(yeni2);
        Button_Degistir.setText(CommonGUIParameters.languages.getString(button));
    }

    public void setLabel_fid(String fid) {
        label_fid.setText(fid);
    }

    private void Button_DegistirActionPerformed() {
        String eski = new String(mainPanel.eskiPinF.getPassword());
        String yeni = new String(mainPanel.yeniPinF.getPassword());
        String yeni2 = new String(mainPanel.yeniPin2F.getPassword());
        // Reads the selected reader's card. The card call below also uses the selected
        // application's FID, so both must be chosen before the button is used.
        AkisCard card = CardReaderList.readers.get(commonParam.selectedReaderIndex).card;
        // The new value may be no longer than both the card's maximum and PIN_BLOCK_LENGTH; a
        // maximum of 16 with a block of 8 gives 8. The old value is held only to the block length.
        long enUzun = Math.min(card.ulMaxPinLen, AKiSFunctions.PIN_BLOCK_LENGTH);
        // Anything but a PIN change names the PUK in the retry and blocked messages. That includes
        // unblock, where the PUK is the value checked.
        String hedef = CommonGUIParameters.changePIN ? "PIN" : "PUK";
        // Checks run in this order and only the first failing one is reported: an empty field,
        // then a mismatch, then too short, then too long.
        if (eski.isEmpty() || yeni.isEmpty() || yeni2.isEmpty()) {
            commonParam.showWarningMessage(CommonGUIParameters.languages.getString("M_DontEmpty"));
        } else if (!yeni.equals(yeni2)) {
            commonParam.showWarningMessage(CommonGUIParameters.languages.getString("M_PINsDontMatch"));
        } else if (yeni.length() < card.ulMinPinLen) {
            commonParam.showWarningMessage(CommonGUIParameters.languages.getString("M_InsufficientPINLength"));
        } else if (yeni.length() > enUzun || eski.length() > AKiSFunctions.PIN_BLOCK_LENGTH) {
            commonParam.showWarningMessage(CommonGUIParameters.languages.getString("M_LongPIN"));
        } else {
            try {
                // AKS_changePIN's last argument is true only for a PUK change.
                int sw = CommonGUIParameters.changePIN || CommonGUIParameters.changePUK
                        ? AKiSFunctions.AKS_changePIN(card, commonParam.selectedApplication.FID, eski, yeni, CommonGUIParameters.changePUK)
                        : AKiSFunctions.AKS_unblockPIN(card, commonParam.selectedApplication.FID, eski, yeni);
                if (sw == AKiSFunctions.SW_OK) {
                    commonParam.showInfoMessage(CommonGUIParameters.languages.getString(
                            CommonGUIParameters.changePIN ? "M_PINChanged" : CommonGUIParameters.changePUK ? "M_PUKChanged" : "M_PINUnblocked"));
                } else if ((sw & 0xFFF0) == 0x63C0) {
                    commonParam.showErrorMessage(MessageFormat.format(CommonGUIParameters.languages.getString("M_TriesLeft"), hedef, sw & 0x0F));
                } else if (sw == AKiSFunctions.SW_BLOCKED) {
                    commonParam.showErrorMessage(MessageFormat.format(CommonGUIParameters.languages.getString("M_Blocked"), hedef));
                } else {
                    // Other status words are appended as four hex digits.
                    commonParam.showErrorMessage(CommonGUIParameters.languages.getString("M_CardError") + String.format("%04X", sw));
                }
            } catch (CardException ex) {
                commonParam.showErrorMessage(CommonGUIParameters.languages.getString("M_CardError") + ex.getMessage());
            }
        }
        // Runs on every path, whether success, warning or error, so no entered value stays in the
        // fields.
        mainPanel.eskiPinF.setText("");
        mainPanel.yeniPinF.setText("");
        mainPanel.yeniPin2F.setText("");
    }
}
