package GUILayer;

import DataLayer.CardReaderList;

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
        PanelMain.setCommonParam(CommonGUIParameters.getInstance());
        mainPanel = new PanelMain(this);
        leftMenu = new PanelLeftMenu(mainPanel);
        CommonGUIParameters.getInstance().addObserver(mainPanel);
        CommonGUIParameters.getInstance().addObserver(leftMenu);
        leftMenu.setBounds(0, 0, 162, 400);
        mainPanel.setBounds(164, 0, 620, 400);
        getContentPane().add(leftMenu);
        getContentPane().add(mainPanel);
        // The first poll may have listed the readers before the left menu was registered and
        // locked itself: its unlock is then given here.
        if (CardReaderList.readers.size() > 0) {
            CommonGUIParameters.getInstance().unlockLeftMenu();
        }
        eject();
        setLocationRelativeTo(null);
    }

    /** Shows PanelMain's right part when ejectRigthPart is true, hides it when false. */
    public void eject() {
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
