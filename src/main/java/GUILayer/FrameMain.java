/*
 * Lays out the left menu and PanelMain side by side at fixed pixel positions and registers both as
 * observers of the shared CommonGUIParameters instance. It sizes the window through eject, and
 * main opens it on the event thread.
 */
package GUILayer;

import java.awt.Dimension;

/**
 * The main window: the left menu beside PanelMain. The program starts here.
 */
public class FrameMain extends javax.swing.JFrame {

    public PanelMain mainPanel;
    public PanelLeftMenu leftMenu;

    public FrameMain() {
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Security");
        setResizable(false);
        getContentPane().setLayout(null);
        // Set before PanelMain is constructed, so the panel has the shared parameters from the
        // start.
        PanelMain.setCommonParam(CommonGUIParameters.getInstance());
        mainPanel = new PanelMain(this);
        leftMenu = new PanelLeftMenu(mainPanel);
        CommonGUIParameters.getInstance().addObserver(mainPanel);
        CommonGUIParameters.getInstance().addObserver(leftMenu);
        leftMenu.setBounds(0, 0, 162, 400);
        mainPanel.setBounds(164, 0, 620, 400);
        getContentPane().add(leftMenu);
        getContentPane().add(mainPanel);
        eject();
        setLocationRelativeTo(null);
    }

    /** Shows PanelMain's right part when ejectRigthPart is true, hides it when false. */
    public void eject() {
        // 784 is the full width: 162 for the menu, a 2-pixel gap and 620 for the panel. 470 cuts
        // PanelMain down to its leftmost 306 pixels.
        getContentPane().setPreferredSize(new Dimension(CommonGUIParameters.getInstance().ejectRigthPart ? 784 : 470, 400));
        pack();
    }

    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new FrameMain().setVisible(true);
            }
        });
    }
}
