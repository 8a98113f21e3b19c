/*
 * Reads the selected EF from the selected reader's card once, when the panel is built, and shows
 * its bytes in a read-only monospaced area. isShowable turns true only after a successful read.
 * For a DF or a failed read, a message is shown and the panel stays empty. The button only
 * announces "HexorAscii"; the display flips when reverseText is called.
 */
package GUILayer;

import BusinessLayer.AKiSFunctions;

import DataLayer.CardReaderList;
import DataLayer.DFHeader;

import java.awt.Font;

import javax.smartcardio.CardException;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The content of the selected EF, in hex or in ASCII.
 */
public class PanelReadFile extends javax.swing.JPanel {

    PanelMain mainPanel;
    CommonGUIParameters commonParam;
    public boolean isShowable;
    public boolean isHex = true;
    public byte[] icerik;
    public JTextArea Text_icerik;
    public JButton Button_HexAscii;

    public PanelReadFile(PanelMain mainPanel) {
        this.mainPanel = mainPanel;
        commonParam = CommonGUIParameters.getInstance();
        // Cleared at once, so the file that PanelFileViewer flagged counts as viewed even if the
        // read fails.
        commonParam.isNewFiletoView = false;
        DFHeader file = commonParam.selectedFile;
        if (file.isDF()) {
            commonParam.showWarningMessage(CommonGUIParameters.languages.getString("M_NotAnEF"));
            return;
        }
        try {
            icerik = AKiSFunctions.AKS_readBinary(CardReaderList.readers.get(commonParam.selectedReaderIndex).card, file);
        } catch (CardException ex) {
            commonParam.showErrorMessage(CommonGUIParameters.languages.getString("M_FileNotRead") + ex.getMessage());
            return;
        }
        isShowable = true;
        setLayout(null);
        setOpaque(false);
        JLabel baslik = new JLabel(file + " (" + icerik.length + " bayt)");
        baslik.setFont(new Font("Tahoma", 1, 11));
        baslik.setBounds(5, 5, 200, 20);
        add(baslik);
        Button_HexAscii = new JButton("Hex/ASCII");
        Button_HexAscii.setBounds(200, 5, 90, 20);
        Button_HexAscii.addActionListener(evt -> commonParam.setChangedObject("HexorAscii"));
        add(Button_HexAscii);
        Text_icerik = new JTextArea();
        Text_icerik.setEditable(false);
        Text_icerik.setFont(new Font(Font.MONOSPACED, 0, 11));
        JScrollPane scrollPane = new JScrollPane(Text_icerik);
        scrollPane.setBounds(0, 30, 294, 266);
        add(scrollPane);
        showText();
    }

    /** Switches between hex and ASCII. */
    public void reverseText() {
        isHex = !isHex;
        showText();
    }

    private void showText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < icerik.length; i++) {
            int b = icerik[i] & 0xFF;
            if (isHex) {
                // Hex shows two digits per byte and eight bytes per line, so ten bytes give a line
                // of eight and then a line of two.
                sb.append(String.format("%02X", b)).append((i + 1) % 8 == 0 ? "\n" : " ");
            } else {
                // ASCII prints bytes 0x20 to 0x7E as themselves and all others as '.', 32 per
                // line.
                sb.append(b >= 0x20 && b < 0x7F ? (char) b : '.').append((i + 1) % 32 == 0 ? "\n" : "");
            }
        }
        Text_icerik.setText(sb.toString());
        // Moves the view back to the first line after each redraw.
        Text_icerik.setCaretPosition(0);
    }
}
