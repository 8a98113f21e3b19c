/*
 * Three label rows, at y 10, 35 and 60, show the picked card object's ID, type and label; each
 * setter replaces one row's text.
 */
package GUILayer;

import javax.swing.JLabel;

/**
 * The features of the object picked in the card viewer.
 */
public class PanelObjectFeatures extends javax.swing.JPanel {

    public JLabel Text_id, Text_type, Text_fileName;

    public PanelObjectFeatures() {
        setLayout(null);
        setOpaque(false);
        Text_id = PanelCardFeatures.addRow(this, "Kimlik (ID):", 10);
        Text_type = PanelCardFeatures.addRow(this, "Tip:", 35);
        Text_fileName = PanelCardFeatures.addRow(this, "Etiket:", 60);
    }

    public void setText_id(String s) {
        Text_id.setText(s);
    }

    public void setText_type(String s) {
        Text_type.setText(s);
    }

    public void setText_fileName(String s) {
        Text_fileName.setText(s);
    }
}
