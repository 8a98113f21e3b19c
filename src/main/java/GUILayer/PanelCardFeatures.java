package GUILayer;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The card's features: serial, OS version, phase, total and free memory, longest and shortest
 * PIN, maker.
 */
public class PanelCardFeatures extends javax.swing.JPanel {

    private static final String[] BASLIKLAR = {"Seri No:", "Sürüm:", "Faz:", "Toplam Hafıza:", "Boş Hafıza:",
        "En Uzun PIN:", "En Kısa PIN:", "Üretici:"};
    public JLabel[] degerler = new JLabel[8];

    public PanelCardFeatures(String[] labelList) {
        setLayout(null);
        setOpaque(false);
        for (int i = 0; i < 8; i++) {
            degerler[i] = addRow(this, BASLIKLAR[i], 10 + 25 * i);
            degerler[i].setText(labelList[i]);
        }
    }

    /** Adds a "title: value" row at y and returns the value's label. */
    static JLabel addRow(JPanel panel, String title, int y) {
        JLabel baslik = new JLabel(title);
        baslik.setFont(new Font("Tahoma", Font.BOLD, 11));
        baslik.setBounds(10, y, 110, 20);
        panel.add(baslik);
        JLabel deger = new JLabel(" - ");
        deger.setFont(new Font("Tahoma", Font.PLAIN, 11));
        deger.setBounds(120, y, 170, 20);
        panel.add(deger);
        return deger;
    }
}
