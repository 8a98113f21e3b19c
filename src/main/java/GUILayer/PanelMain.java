/*
 * Provides the main Swing panel of the smart-card tool: a login bar above two host panels,
 * Panel_TreeView on the left and panelRight on the right, whose single child is replaced by the
 * show methods. A javax.swing.Timer polls PKCS11Functions.getSlotStatus and reconciles the static
 * CardReaderList.readers with it, adding, removing or refreshing readers through addRemoveReader
 * and refreshReader. State is shared through the static commonParam (a CommonGUIParameters) and
 * CardReaderList.readers. update reacts to a change by reading commonParam.changedObjectName and
 * pushing the matching value into a label, the PIN controls or the child panel that shows it.
 * Login and logout both run through the one button handler, chosen by commonParam.kartaGir.
 */
package GUILayer;

import BusinessLayer.AKiSFunctions;
import BusinessLayer.JavaSmartCardIO;
import BusinessLayer.PKCS11Factory;
import BusinessLayer.PKCS11Functions;

import DataLayer.AkisCard;
import DataLayer.CardReader;
import DataLayer.CardReaderList;
import DataLayer.DFHeader;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.tree.TreeNode;

import sun.security.pkcs11.wrapper.PKCS11;

/**
 * Observer whose update method ignores both of its arguments and reads the change name from
 * commonParam instead. The public panel fields hold the child last placed in each host, and the
 * constructor publishes this instance as CommonGUIParameters.mainPanel.
 */
public class PanelMain extends javax.swing.JPanel implements Observer{

    private boolean isInit;
    private int mainFrameState;
    public JTree tree;
    /**
     * Set at the end of the constructor; update uses it to repaint, to enable or disable the frame
     * and to call eject.
     */
    public FrameMain mainFrame;
    /**
     * Set only by showChangePin; while it is null, update skips the 'selectedApplication'
     * notification.
     */
    public PanelChangePin pcp;
    public PanelFileViewer pfv;
    /**
     * Replaced by each showRigthBrief call. The summary branches of update write into it without a
     * null check, so showRigthBrief must have run before those notifications arrive.
     */
    public PanelRigthBrief prb;
    /**
     * Created by showDFFeatures; the DF_* branches of update write into it and so rely on that
     * method having run first.
     */
    public PanelDFFeatures pdf;
    public PanelAkiaInfo pai;
    /**
     * Created by showObjectFeatures; the OF_* branches of update write into it and so rely on that
     * method having run first.
     */
    public PanelObjectFeatures pof;
    /**
     * A new PanelCardViewer is built on every showCardViewer call; the 'showWaitIcon' branch of
     * update toggles its icon.
     */
    public PanelCardViewer pcv;
    
    /**
     * Builds the widgets, replaces the default label texts with localized strings, sets state 11
     * and shows the card viewer. It then warns if no PKCS11 instance was obtained, starts slot
     * polling, shows the right summary unless R_RB is already set, selects reader 0 when readers
     * exist, and finally records f and registers this panel as CommonGUIParameters.mainPanel.
     */
    public PanelMain(FrameMain f) {
        initComponents();
        baslikLabel.setText("");
        baslikLabel1.setText(PanelMain.commonParam.languages.getString("SelectedCard"));
        Button_KartaGir.setText(PanelMain.commonParam.languages.getString("Login"));
        Text_KartOkuyucu.setText(PanelMain.commonParam.languages.getString("NoCardReaderSelected"));
        PanelMain.commonParam.currentState = 11;
        setCommonParam(CommonGUIParameters.getInstance());
        showCardViewer();
        PKCS11 pPKCS11 = PKCS11Factory.getInstance();
        // A missing PKCS11 instance only produces a warning; construction and polling carry on
        // regardless.
        if (pPKCS11 == null) {
            PanelMain.commonParam.showWarningMessage(PanelMain.commonParam.languages.getString("M_NO_DLL"));
        }
        // Polls the slots to detect added/removed readers and inserted/removed cards.
        final ActionListener slotPollTask = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                    // Each tick compares the current slots with CardReaderList.readers, which
                    // holds the readers as they were last seen.
                    final CardReader[] slotList = PKCS11Functions.getSlotStatus();
                    // Reconciling runs only when a slot list came back and at least one side is
                    // non-empty. With a null list, or with both sides empty, the else branch only
                    // unlocks the left menu.
                    if(slotList != null && (slotList.length != 0 || CardReaderList.readers.size() != 0)){
                        // A differing count means readers were added or removed, so the two lists
                        // are matched by slot description. An equal count is treated as the same
                        // readers in the same order, and only token presence is compared.
                        if (slotList.length != CardReaderList.readers.size()){
                            // With no readers known yet, change 2 reloads the whole list instead
                            // of adding slots one at a time.
                            if(CardReaderList.readers.size() == 0){
                                PanelMain.this.addRemoveReader(null, 0, 2);
                            }
                            else{
                                boolean found;
                                // First pass: drops every reader whose description no longer
                                // appears among the slots.
                                for (int j = 0; j < CardReaderList.readers.size(); ++j) {
                                    found = false;
                                    for (int i = 0; i < slotList.length; ++i) {
                                        if (slotList[i].getSlotDescription().equals(CardReaderList.readers.get(j).getSlotDescription())) {
                                            found = true;
                                        }
                                    }
                                    if (!found) {
                                        // j-- passes the current index and then steps back,
                                        // because the removal shifts the later readers down by
                                        // one. For readers A, B, C and slots A, C: at j = 1 B is
                                        // removed and j drops to 0. The loop raises it to 1, so C,
                                        // now at index 1, is checked next instead of being
                                        // skipped.
                                        PanelMain.this.addRemoveReader(null, j--, 0);
                                    }
                                }
                                // Second pass: runs against the list already trimmed above and
                                // appends, through change 1, every slot whose description is not
                                // yet a known reader.
                                for (int i = 0; i < slotList.length; ++i) {
                                    found = false;
                                    for (int j = 0; j < CardReaderList.readers.size(); ++j) {
                                        if (slotList[i].getSlotDescription().equals(CardReaderList.readers.get(j).getSlotDescription())) {
                                            found = true;
                                        }
                                    }
                                    if (!found) {
                                        PanelMain.this.addRemoveReader(slotList[i], 0, 1);
                                    }
                                }
                            }
                        }
                        else if (slotList.length != 0){
                            // Here slots and readers are paired by position i, not by description.
                            boolean changed = false;
                            for (int i = 0; i < slotList.length; ++i) {
                                // A card inserted or removed since the last tick flips
                                // isTokenPresent for that pair, and each flipped pair is handled
                                // on its own inside this loop.
                                if (slotList[i].isTokenPresent() != CardReaderList.readers.get(i).isTokenPresent()) {
                                    changed = true;
                                    // State 11 is set and the busy indicators are turned on for
                                    // every flipped slot. They are turned off only once, after the
                                    // loop.
                                    PanelMain.commonParam.setCurrentState(11);
                                    PanelMain.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                    CommonGUIParameters.getInstance().setWaitIcon(true);
                                    CommonGUIParameters.getInstance().lockLeftMenu();
                                    // The card's hSession is set to 0L before refreshReader
                                    // rebuilds this reader and its objects.
                                    CardReaderList.readers.get(i).card.hSession = 0L;
                                    PanelMain.this.refreshReader(i);
                                    // With a reader selected, setSelectedReaderIndex is called
                                    // again with the same index to refresh the reader label and
                                    // login button. The right summary is then rebuilt, the
                                    // selections are cleared, and the index field is set straight
                                    // to 0 without a setter call.
                                    if (PanelMain.commonParam.selectedReaderIndex != -1) {
                                        PanelMain.commonParam.setSelectedReaderIndex(PanelMain.commonParam.selectedReaderIndex);
                                        PanelMain.this.showRigthBrief();
                                        PanelMain.commonParam.selectedApplication = null;
                                        PanelMain.commonParam.selectedCardObject = null;
                                        PanelMain.commonParam.selectedFile = null;
                                        PanelMain.commonParam.selectedKey = null;
                                        PanelMain.commonParam.selectedReaderIndex = 0;
                                    }
                                }
                            }
                            // Runs once per poll, and only if at least one slot changed.
                            if (changed) {
                                PanelMain.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                CommonGUIParameters.getInstance().setWaitIcon(false);
                                CommonGUIParameters.getInstance().unlockLeftMenu();
                            }
                            
                        }
                        
                    }
                    else{
                        // Runs on every tick that takes this path, so the left menu is left
                        // unlocked whenever there is nothing to reconcile.
                        CommonGUIParameters.getInstance().unlockLeftMenu();
                    }
            }
        };
        // javax.swing.Timer runs the polling task on the Swing event thread, between the user's
        // events, so the reader list and the panels are changed on that one thread only. The
        // first poll runs as soon as that thread is free, then one every 700 ms.
        final Timer t = new Timer(700, slotPollTask);
        t.setInitialDelay(0);
        t.start();
        // R_RB is set by setR_RB inside showRigthBrief, so the summary is built here only when it
        // is not already marked.
        if (!PanelMain.commonParam.R_RB) {
            showRigthBrief();
        }
        // Reader 0 is selected only when at least one reader exists; otherwise no selection is
        // made here.
        if (CardReaderList.readers.size() > 0) {
            commonParam.setSelectedReaderIndex(0);
        }
        this.mainFrame = f;
        f.repaint();
        // From here on, code that holds CommonGUIParameters can reach this panel through its
        // static mainPanel field.
        CommonGUIParameters.mainPanel = this;
    }
    /**
     * Holds the last PanelReadFile built by showReadFile, even when that panel was not shown
     * because its isShowable was false.
     */
    public PanelReadFile prf = null;
    public String systemPin = null;
    JPasswordField eskiPinF = new JPasswordField();
    JPasswordField yeniPinF = new JPasswordField();
    JPasswordField yeniPin2F = new JPasswordField();
    List<CardTerminal> CardTerminalsList;
    int selectedObjIndex = 0;
    TreeNode selectednode = null;
    /**
     * Shared by every instance and by all the methods here; the constructor assigns it from
     * CommonGUIParameters.getInstance().
     */
    public static CommonGUIParameters commonParam;
    private JButton Button_KartaGir;
    /**
     * Left host. showCardViewer, showFileViewer and showApplications replace its single child.
     */
    private JPanel Panel_TreeView;
    private JLabel Text_KartOkuyucu;
    private JPasswordField Text_Pin;
    private JLabel baslikLabel;
    private JLabel baslikLabel1;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel labelAcKapat;
    private JLabel labelkapat;
    /**
     * Right host. The other show methods replace its single child.
     */
    private JPanel panelRight;
    
    /**
     * Static, so one call replaces the parameters seen by every PanelMain and by its handlers.
     */
    public static void setCommonParam(final CommonGUIParameters par) {
        PanelMain.commonParam = par;
    }
    
    /**
     * Creates the widgets and lays them out with GroupLayout. Both hosts are 300 pixels wide with
     * lowered bevel borders, and the show methods later place children at (2, 2, 294, 296) inside
     * them. The texts set here are defaults that the constructor and update overwrite.
     */
    private void initComponents() {
        this.jLabel3 = new JLabel();
        this.panelRight = new JPanel();
        this.Panel_TreeView = new JPanel();
        this.baslikLabel = new JLabel();
        this.Text_KartOkuyucu = new JLabel();
        this.baslikLabel1 = new JLabel();
        this.labelkapat = new JLabel();
        this.Text_Pin = new JPasswordField();
        this.jLabel1 = new JLabel();
        this.Button_KartaGir = new JButton();
        this.labelAcKapat = new JLabel();
        this.jLabel3.setText("jLabel3");
        this.setMaximumSize(new Dimension(650, 320));
        this.setOpaque(false);
        this.setPreferredSize(new Dimension(600, 317));
        this.panelRight.setBackground(new Color(192, 199, 212));
        this.panelRight.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        this.panelRight.setPreferredSize(new Dimension(300, 382));
        final GroupLayout panelRightLayout = new GroupLayout(this.panelRight);
        this.panelRight.setLayout(panelRightLayout);
        panelRightLayout.setHorizontalGroup(panelRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 296, Short.MAX_VALUE));
        panelRightLayout.setVerticalGroup(panelRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 298, Short.MAX_VALUE));
        this.Panel_TreeView.setBackground(new Color(192, 199, 212));
        this.Panel_TreeView.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        this.Panel_TreeView.setAlignmentX(0.0f);
        this.Panel_TreeView.setAlignmentY(0.0f);
        this.Panel_TreeView.setAutoscrolls(true);
        this.Panel_TreeView.setPreferredSize(new Dimension(300, 272));
        final GroupLayout Panel_TreeViewLayout = new GroupLayout(this.Panel_TreeView);
        this.Panel_TreeView.setLayout(Panel_TreeViewLayout);
        Panel_TreeViewLayout.setHorizontalGroup(Panel_TreeViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 295, Short.MAX_VALUE));
        Panel_TreeViewLayout.setVerticalGroup(Panel_TreeViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 298, Short.MAX_VALUE));
        this.baslikLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        this.baslikLabel.setText("Kart Okuyucu Listesi");
        this.Text_KartOkuyucu.setFont(new Font("Tahoma", Font.BOLD, 12));
        this.Text_KartOkuyucu.setForeground(new Color(37, 68, 159));
        this.Text_KartOkuyucu.setText(" - ");
        this.baslikLabel1.setFont(new Font("Tahoma", Font.BOLD, 12));
        this.baslikLabel1.setText("Seçilen Kart:");
        // getResource returns null when the image is missing from the classpath, and the ImageIcon
        // constructor then throws, so construction needs that resource.
        this.labelkapat.setIcon(new ImageIcon(this.getClass().getResource("/BusinessLayer/Resimler/kapat2.PNG")));
        // A click on this label ends the program through labelkapatMouseClicked.
        this.labelkapat.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent evt) {
                PanelMain.this.labelkapatMouseClicked(evt);
            }
        });
        this.jLabel1.setFont(new Font("Tahoma", Font.PLAIN, 12));
        this.jLabel1.setText("PIN:");
        this.Button_KartaGir.setText("Karta Gir");
        this.Button_KartaGir.setPreferredSize(new Dimension(75, 20));
        this.Button_KartaGir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                PanelMain.this.Button_KartaGirActionPerformed(evt);
            }
        });
        this.labelAcKapat.setFont(new Font("Tahoma", Font.BOLD, 11));
        this.labelAcKapat.setText(">>");
        // The arrow label toggles the right part, and its own text records which way it currently
        // points.
        this.labelAcKapat.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent evt) {
                PanelMain.this.labelAcKapatMouseClicked(evt);
            }
        });
        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, three rows share the width: the arrow label, then the title and PIN row,
        // then the two hosts side by side with panelRight after Panel_TreeView.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(281, 281, 281).addComponent(this.labelAcKapat).addGap(461, 461, 461)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.baslikLabel, GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.labelkapat).addGap(139, 139, 139)).addGroup(layout.createSequentialGroup().addComponent(this.baslikLabel1, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.Text_KartOkuyucu, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addComponent(this.jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.Text_Pin, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)).addComponent(this.Button_KartaGir, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE)).addGap(154, 154, 154)).addGroup(layout.createSequentialGroup().addComponent(this.Panel_TreeView, GroupLayout.PREFERRED_SIZE, 299, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.panelRight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // Vertically, the title and PIN controls come first. After a 13 pixel gap, both hosts
        // share one height with a preferred value of 302, and the arrow label follows below them.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.Text_Pin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(this.jLabel1).addComponent(this.baslikLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.Button_KartaGir, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(this.baslikLabel1).addComponent(this.Text_KartOkuyucu))).addComponent(this.labelkapat)).addGap(13, 13, 13).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(this.panelRight, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE).addComponent(this.Panel_TreeView, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)).addGap(4, 4, 4).addComponent(this.labelAcKapat).addGap(86, 86, 86)));
    }
    
    /**
     * The label text is the toggle state. '>>' ejects the right part, shows '<<' and hides the
     * close label; any other text reverses all three. update's 'ejectRigthPart' branch is the one
     * that calls mainFrame.eject().
     */
    private void labelAcKapatMouseClicked(final MouseEvent evt) {
        if (this.labelAcKapat.getText().equals(">>")) {
            PanelMain.commonParam.setEjectRigthPart(true);
            this.labelAcKapat.setText("<<");
            this.labelkapat.setVisible(false);
        }
        else {
            PanelMain.commonParam.setEjectRigthPart(false);
            this.labelAcKapat.setText(">>");
            this.labelkapat.setVisible(true);
        }
    }
    
    /**
     * kartaGir true makes the button log in and false makes it log out; update keeps the button
     * text in step with that flag.
     */
    private void Button_KartaGirActionPerformed(final ActionEvent evt) {
        if (PanelMain.commonParam.kartaGir) {
            // The field text is copied into the static CommonGUIParameters.PIN before any check,
            // so it is stored even when the checks below reject it.
            CommonGUIParameters.PIN = this.Text_Pin.getText();
            // selectedReaderIndex must be -1 or a valid index into CardReaderList.readers. Index
            // -1, or a reader without a card, gives the M_SelectCard warning.
            if (PanelMain.commonParam.selectedReaderIndex != -1 && CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card != null) {
                final DFHeader selectedApp = new DFHeader();
                // The selected application is set to the FID found for PKCS15_AID before the
                // token, PKCS#15 and PIN checks run, so it changes even when login does not go
                // ahead.
                selectedApp.FID = AKiSFunctions.AKS_getFID(CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card, AKiSFunctions.PKCS15_AID);
                CommonGUIParameters.getInstance().setSelectedApplication(selectedApp);
                // The checks run in order: token present, PKCS#15 loaded, PIN not empty, PIN at
                // least 4 characters. A PIN of '123' has length 3, so it is rejected and cleared,
                // while '1234' reaches login.
                if (!CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).isTokenPresent()) {
                    CommonGUIParameters.getInstance().showWarningMessage(CommonGUIParameters.languages.getString("M_NoCardInReader"));
                }
                else if (!CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card.isPKCS15Loaded) {
                    PanelMain.commonParam.showWarningMessage(PanelMain.commonParam.languages.getString("M_NoPKCS15"));
                    this.Text_Pin.setText("");
                }
                else if (this.Text_Pin.getText().equals("")) {
                    CommonGUIParameters.getInstance().showWarningMessage(CommonGUIParameters.languages.getString("M_DontEmpty"));
                }
                else if (this.Text_Pin.getText().length() < 4) {
                    CommonGUIParameters.getInstance().showWarningMessage(CommonGUIParameters.languages.getString("M_InsufficientPINLength"));
                    this.Text_Pin.setText("");
                }
                else {
                    // On success the card is marked logged in, its objects are reloaded and both
                    // views are rebuilt. The reader index is then set again so update refreshes
                    // the reader label and button state. A failed login only clears the field.
                    if (PKCS11Functions.login(this.Text_Pin.getText(), PanelMain.commonParam.selectedReaderIndex)) {
                        PanelMain.commonParam.setKartaGir(false);// 卡正确登录后修改成false.
                        CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card.isLogin = true;
                        PKCS11Functions.loadObjects(CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card);
                        this.showCardViewer();
                        this.showRigthBrief();
                        PanelMain.commonParam.setSelectedReaderIndex(PanelMain.commonParam.selectedReaderIndex);
                    }
                    else {
                        this.Text_Pin.setText("");
                    }
                }
            }
            else {
                PanelMain.commonParam.showWarningMessage(PanelMain.commonParam.languages.getString("M_SelectCard"));
                this.Text_Pin.setText("");
            }
        }
        else {
            // Logout mirrors login: it needs a selected reader with a card, and it switches the
            // button back to login mode only when logout succeeds.
            if (PanelMain.commonParam.selectedReaderIndex != -1 && CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card != null) {
                if (PKCS11Functions.logout(PanelMain.commonParam.selectedReaderIndex)) {
                    PanelMain.commonParam.setKartaGir(true);
                    CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card.isLogin = false;
                    PKCS11Functions.loadObjects(CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card);
                    this.showCardViewer();
                }
            }
            else {
                PanelMain.commonParam.showWarningMessage(PanelMain.commonParam.languages.getString("M_SelectCard"));
            }
            // The PIN field is cleared after every logout attempt, whether or not it succeeded.
            this.Text_Pin.setText("");
        }
    }
 
    /**
     * Ends the whole JVM at once with status 0.
     */
    private void labelkapatMouseClicked(final MouseEvent evt) {
        System.exit(0);
    }
    
    /**
     * Both parameters are ignored. The branch is picked from commonParam.changedObjectName, only
     * the first match runs, and a name with no branch does nothing.
     */
    public void update(final Observable obs, final Object changedObj) {
        if (PanelMain.commonParam.changedObjectName.equals("setSelectedReaderIndex")) {
            this.mainFrame.repaint();
            // Index -1 shows the no-reader text. Otherwise the reader's toString is shown and the
            // button mode follows the card's isLogin, left unchanged when the reader has no card.
            if (PanelMain.commonParam.selectedReaderIndex == -1) {
                this.Text_KartOkuyucu.setText(CommonGUIParameters.languages.getString("NoCardReaderSelected"));
            }
            else {
                this.Text_KartOkuyucu.setText(CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).toString());
                if (CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card != null) {
                    if (!CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card.isLogin) {
                        PanelMain.commonParam.setKartaGir(true);
                    }
                    else {
                        PanelMain.commonParam.setKartaGir(false);
                    }
                }
            }
        }
        else if (PanelMain.commonParam.changedObjectName.equals("callShowCardViewer")) {
            this.showCardViewer();
        }
        else if (PanelMain.commonParam.changedObjectName.equals("hidePrivateObjects")) {
            // Both private-object notifications rebuild the selected reader only while L_CV is
            // set, which showCardViewer does through setL_CV.
            if (PanelMain.commonParam.L_CV) {
                this.refreshReader(PanelMain.commonParam.selectedReaderIndex);
            }
        }
        else if (PanelMain.commonParam.changedObjectName.equals("revealPrivateObjects")) {
            if (PanelMain.commonParam.L_CV) {
                this.refreshReader(PanelMain.commonParam.selectedReaderIndex);
            }
        }
        else if (PanelMain.commonParam.changedObjectName.equals("showWaitIcon")) {
            // When the icon is turned on, the calling thread pauses 100 ms after the repaint
            // request; an interrupt during that pause is ignored.
            if (PanelMain.commonParam.showWaitIcon) {
                this.pcv.setIconVisible();
                this.mainFrame.repaint();
                try {
                    Thread.sleep(100L);
                }
                catch (InterruptedException ex) {}
            }
            else {
                this.pcv.setIconInvisible();
                this.mainFrame.repaint();
            }
        }
        else if (PanelMain.commonParam.changedObjectName.equals("lockMainFrame")) {
            this.mainFrame.setEnabled(false);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("unlockMainFrame")) {
            this.mainFrame.setEnabled(true);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("ejectRigthPart")) {
            this.mainFrame.eject();
            // Only this branch clears the change name, so a later update call with no new name set
            // does not eject again.
            PanelMain.commonParam.changedObjectName = "";
        }
        else if (PanelMain.commonParam.changedObjectName.equals("pkcs15_str")) {
            // The summary branches write into prb, the panel built by the last showRigthBrief
            // call.
            this.prb.setText_Pkcs15(PanelMain.commonParam.pkcs15_str, PanelMain.commonParam.pkcs15_str2);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("serial_str")) {
            this.prb.setText_Serial(PanelMain.commonParam.serial_str);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("version_str")) {
            this.prb.setText_Version(PanelMain.commonParam.version_str);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("manufacturer_str")) {
            this.prb.setText_Manufacturer(PanelMain.commonParam.manufacturer_str);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("application_str")) {
            this.prb.setText_Application(PanelMain.commonParam.application_str);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("selectedApplication")) {
            // The change-PIN panel exists only after showChangePin; with no selected application,
            // its FID label shows ' - '.
            if (this.pcp != null) {
                if (PanelMain.commonParam.selectedApplication != null) {
                    this.pcp.setTextSistemPini();
                    this.pcp.setLabel_fid(PanelMain.commonParam.selectedApplication.toString());
                }
                else {
                    this.pcp.setLabel_fid(" - ");
                }
            }
        }
        else if (PanelMain.commonParam.changedObjectName.equals("baslik_str")) {
            this.baslikLabel.setText(PanelMain.commonParam.baslik_str);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("DF_ID")) {
            // The DF_* branches write into pdf from the last showDFFeatures call, and the OF_*
            // branches below do the same with pof.
            this.pdf.setText_id(PanelMain.commonParam.DF_ID);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("DF_type")) {
            this.pdf.setText_type(PanelMain.commonParam.DF_type);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("DF_erisim")) {
            this.pdf.setText_fileErisim();
        }
        else if (PanelMain.commonParam.changedObjectName.equals("DF_isim")) {
            this.pdf.setText_fileName(PanelMain.commonParam.DF_isim);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("OF_ID")) {
            this.pof.setText_id(PanelMain.commonParam.OF_ID);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("OF_type")) {
            this.pof.setText_type(PanelMain.commonParam.OF_type);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("OF_isim")) {
            this.pof.setText_fileName(PanelMain.commonParam.OF_isim);
        }
        else if (PanelMain.commonParam.changedObjectName.equals("kartaGir") && PanelMain.commonParam.kartaGir) {
            // Login mode: the PIN field is enabled and emptied, and the button gets the Login
            // text.
            this.Text_Pin.setEnabled(true);
            this.Text_Pin.setText("");
            this.Button_KartaGir.setText(PanelMain.commonParam.languages.getString("Login"));
        }
        else if (PanelMain.commonParam.changedObjectName.equals("kartaGir") && !PanelMain.commonParam.kartaGir) {
            // Logout mode: the PIN field is disabled and filled with a fixed text, and the button
            // gets the Logoff text.
            this.Text_Pin.setEnabled(false);
            this.Text_Pin.setText("12345");
            this.Button_KartaGir.setText(PanelMain.commonParam.languages.getString("Logoff"));
        }
    }
    
    /**
     * Builds a fresh PanelCardViewer, makes it the only child of the left host, and reapplies the
     * current eject setting by passing ejectRigthPart back to its own setter before marking L_CV.
     */
    public void showCardViewer() {
        this.pcv = new PanelCardViewer(this);
        this.pcv.setBounds(2, 2, 294, 296);
        this.pcv.show();
        this.Panel_TreeView.removeAll();
        this.Panel_TreeView.add(this.pcv);
        // Turning the host off and on makes Swing lay it out and repaint it with the new child;
        // every show method here uses the same pair.
        this.Panel_TreeView.setVisible(false);
        this.Panel_TreeView.setVisible(true);
        PanelMain.commonParam.setEjectRigthPart(PanelMain.commonParam.ejectRigthPart);
        PanelMain.commonParam.setL_CV();
    }
    
    /**
     * Builds a fresh summary panel in the right host, fills it through showBrief, and only then
     * marks R_RB.
     */
    public void showRigthBrief() {
        this.prb = new PanelRigthBrief();
        this.prb.setBounds(2, 2, 294, 296);
        this.prb.show();
        this.panelRight.removeAll();
        this.panelRight.add(this.prb);
        this.panelRight.setVisible(false);
        this.panelRight.setVisible(true);
        this.showBrief();
        PanelMain.commonParam.setR_RB();
    }
    
    /**
     * Places a fresh PanelAkiaInfo in the right host and marks R_AI.
     */
    public void showAkiaInfo() {
        this.pai = new PanelAkiaInfo();
        this.pai.setBounds(2, 2, 294, 296);
        this.pai.show();
        this.panelRight.removeAll();
        this.panelRight.add(this.pai);
        this.panelRight.setVisible(false);
        this.panelRight.setVisible(true);
        PanelMain.commonParam.setR_AI();
        // run() is a direct call, so it executes on the calling thread after the panel is placed
        // and before this method returns.
        this.pai.run();
    }
    
    /**
     * Each call replaces pdf, so later DF_* notifications go to the new panel.
     */
    public void showDFFeatures() {
        this.pdf = new PanelDFFeatures();
        this.pdf.setBounds(2, 2, 294, 296);
        this.pdf.show();
        this.panelRight.removeAll();
        this.panelRight.add(this.pdf);
        this.panelRight.setVisible(false);
        this.panelRight.setVisible(true);
        PanelMain.commonParam.setR_DF();
    }
    
    /**
     * Each call replaces pof, so later OF_* notifications go to the new panel.
     */
    public void showObjectFeatures() {
        this.pof = new PanelObjectFeatures();
        this.pof.setBounds(2, 2, 294, 296);
        this.pof.show();
        this.panelRight.removeAll();
        this.panelRight.add(this.pof);
        this.panelRight.setVisible(false);
        this.panelRight.setVisible(true);
        PanelMain.commonParam.setR_OF();
    }
    
    /**
     * The caller builds the panel; this method only sizes it, places it in the right host and
     * marks R_CF.
     */
    public void showCardFeatures(final PanelCardFeatures pcf) {
        pcf.setBounds(2, 2, 294, 296);
        pcf.show();
        this.panelRight.removeAll();
        this.panelRight.add(pcf);
        this.panelRight.setVisible(false);
        this.panelRight.setVisible(true);
        PanelMain.commonParam.setR_CF();
    }
    
    /**
     * Keeps the given panel in pcp, which the 'selectedApplication' branch of update needs.
     */
    public void showChangePin(final PanelChangePin pcp) {
        this.pcp = pcp;
        pcp.setBounds(2, 2, 294, 296);
        pcp.show();
        this.panelRight.removeAll();
        this.panelRight.add(pcp);
        this.panelRight.setVisible(false);
        this.panelRight.setVisible(true);
        PanelMain.commonParam.setR_CP();
    }
    
    /**
     * Keeps the given viewer in pfv and shows it in the left host in place of the card viewer.
     */
    public void showFileViewer(final PanelFileViewer f) {
        this.pfv = f;
        f.setBounds(2, 2, 294, 296);
        f.show();
        this.Panel_TreeView.removeAll();
        this.Panel_TreeView.add(f);
        this.Panel_TreeView.setVisible(false);
        this.Panel_TreeView.setVisible(true);
        PanelMain.commonParam.setL_FV();
    }
    
    /**
     * On a constructor failure the exception is only logged and nothing is shown. The panel is
     * shown only when isShowable is true.
     */
    public void showReadFile() {
        try {
            this.prf = new PanelReadFile(this);
        }
        catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            return;
        }
        // prf already holds the new panel here, whether or not it is shown.
        if (this.prf.isShowable) {
            this.prf.setBounds(2, 2, 294, 296);
            this.prf.show();
            this.panelRight.removeAll();
            this.panelRight.add(this.prf);
            this.panelRight.setVisible(false);
            this.panelRight.setVisible(true);
            PanelMain.commonParam.setR_RF();
        }
    }
    
    public void showApplications() {
        PanelApplications pa = null;
        try {
            pa = new PanelApplications(this);
        }
        catch (Exception ex) {
            // A constructor failure is logged and leaves the left host as it was.
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            return;
        }
        pa.setBounds(2, 2, 294, 296);
        pa.show();
        this.Panel_TreeView.removeAll();
        this.Panel_TreeView.add(pa);
        this.Panel_TreeView.setVisible(false);
        this.Panel_TreeView.setVisible(true);
        PanelMain.commonParam.setL_AV();
    }
    
    /**
     * The field is assigned directly, without a change notification. doClick(2) then presses the
     * button for 2 ms and runs its action listener synchronously, so the argument decides between
     * login and logout.
     */
    public void kartaGir(final boolean login) {
        PanelMain.commonParam.kartaGir = login;
        // With login true, the handler checks and submits the current PIN field text; with false,
        // it logs out the selected reader.
        this.Button_KartaGir.doClick(2);
    }
    
    /**
     * A failure while listing readers through JavaSmartCardIO is logged, and the PKCS11 reload
     * still runs. Objects are loaded only for readers that have a card and a present token, and
     * the card viewer is rebuilt last.
     */
    public void refreshReaders() {
        try {
            JavaSmartCardIO.getReadersList();
        }
        catch (Exception ex) {
            CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
        }
        PKCS11Functions.loadReaders();
        for (int i = 0; i < CardReaderList.readers.size(); ++i) {
            if (CardReaderList.readers.get(i).card != null && CardReaderList.readers.get(i).isTokenPresent()) {
                PKCS11Functions.loadObjects(CardReaderList.readers.get(i).card);
            }
        }
        this.showCardViewer();
    }
    
    /**
     * readerIndex must be a valid index into CardReaderList.readers, because -1 or an out-of-range
     * value throws from get. The card's objects are loaded only when a token is present, and the
     * card viewer is rebuilt in both cases.
     */
    public void refreshReader(final int readerIndex) {
        PKCS11Functions.refreshReader(readerIndex);
        if (CardReaderList.readers.get(readerIndex).isTokenPresent()) {
            PKCS11Functions.loadObjects(CardReaderList.readers.get(readerIndex).card);
        }
        this.showCardViewer();
    }
    
    /**
     * change picks what is done: 0 removes the reader at removeIndex, 1 appends cardReader, and 2
     * reloads every reader. Any other value only refreshes the view. cardReader is used only for
     * 1, and removeIndex only for 0.
     */
    public void addRemoveReader(final CardReader cardReader, final int removeIndex, final int change) {
        // Before the change, state 11 is set, every selection is cleared and reader 0 becomes the
        // index without a setter call. The wait cursor, locked menu and wait icon then show that
        // work is under way.
        PanelMain.commonParam.setCurrentState(11);
        PanelMain.commonParam.selectedApplication = null;
        PanelMain.commonParam.selectedCardObject = null;
        PanelMain.commonParam.selectedFile = null;
        PanelMain.commonParam.selectedKey = null;
        PanelMain.commonParam.selectedReaderIndex = 0;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        CommonGUIParameters.getInstance().lockLeftMenu();
        CommonGUIParameters.getInstance().setWaitIcon(true);
        try {
            // A CardException here is logged and the requested change still runs.
            JavaSmartCardIO.getReadersList();
        }
        catch (CardException ex) {
            Logger.getLogger(PanelMain.class.getName()).log(Level.SEVERE, null, ex);
        }
        switch (change) {
            case 0: {
                // Removal shifts every later reader down by one, which the caller's removal loop
                // relies on.
                CardReaderList.readers.remove(removeIndex);
                break;
            }
            case 1: {
                CardReaderList.readers.add(cardReader);
                // The new reader is last: with two readers before the add, it sits at index 2.
                final int readerIndex = CardReaderList.readers.size() - 1;
                // PKCS11Functions.refreshReader is used rather than this.refreshReader, so the
                // card viewer is rebuilt only once, after the switch.
                PKCS11Functions.refreshReader(readerIndex);
                if (CardReaderList.readers.get(readerIndex).isTokenPresent()) {
                    PKCS11Functions.loadObjects(CardReaderList.readers.get(readerIndex).card);
                }
                break;
            }
            case 2: {
                this.refreshReaders();
                break;
            }
        }
        // Afterwards no reader is selected (-1), so showRigthBrief goes through the dash branch of
        // showBrief. The busy indicators are then undone, the button is enabled again and the PIN
        // field is emptied.
        this.showCardViewer();
        CommonGUIParameters.getInstance().unlockLeftMenu();
        PanelMain.commonParam.setSelectedReaderIndex(-1);
        this.showRigthBrief();
        CommonGUIParameters.getInstance().setWaitIcon(false);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        this.Button_KartaGir.setEnabled(true);
        this.Text_Pin.setText("");
    }
    
    /**
     * Fills the shared summary strings for the selected reader only when it has a present token.
     * Any other case, including index -1 or an index past the end of the list, writes dashes
     * instead, and with commonParam null nothing is written.
     */
    public void showBrief() {
        if (commonParam != null && CardReaderList.readers != null && PanelMain.commonParam.selectedReaderIndex != -1 && CardReaderList.readers.size() > PanelMain.commonParam.selectedReaderIndex && CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).isTokenPresent()) {
            // Dashes are written first, so any field left unset by a failure below still shows ' -
            // '.
            PanelMain.commonParam.setSerial_str(" - ");
            PanelMain.commonParam.setPhase_str(" - ");
            PanelMain.commonParam.setVersion_str(" - ");
            PanelMain.commonParam.setManufacturer_str(" - ");
            PanelMain.commonParam.setPkcs15_str(" - ", " - ");
            PanelMain.commonParam.setIcao_str(" - ");
            PanelMain.commonParam.setApplication_str();
            try {
                String version = " - ";
                final AkisCard.OSVersion OSversion = CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card.getVersion();
                // An Unknown OS version sets the Unknown text and the application string only,
                // leaving the other fields as dashes. A null version still fills the chip firm,
                // serial and PKCS#15 fields, using ' - ' as the version.
                if (OSversion != AkisCard.OSVersion.Unknown) {
                    if (OSversion == null) {
                        version = " - ";
                    }
                    else {
                        version = OSversion.toString();
                    }
                    PanelMain.commonParam.setVersion_str(version);
                    PanelMain.commonParam.setManufacturer_str(CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card.getChipFirm());
                    PanelMain.commonParam.setSerial_str(CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card.getSerial());
                    if (CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card != null && CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card.isPKCS15Loaded) {
                        // The second PKCS#15 value is the card's isPKCS15Active when PKCS#15 is
                        // loaded, and ' - ' otherwise.
                        PanelMain.commonParam.setPkcs15_str(PanelMain.commonParam.languages.getString("Loaded"), CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card.isPKCS15Active);
                    }
                    else if (CardReaderList.readers.get(PanelMain.commonParam.selectedReaderIndex).card == null) {
                        PanelMain.commonParam.setPkcs15_str(" - ", " - ");
                    }
                    else {
                        PanelMain.commonParam.setPkcs15_str(PanelMain.commonParam.languages.getString("Unloaded"), " - ");
                    }
                    if (PanelMain.commonParam.selectedApplication != null) {
                        PanelMain.commonParam.setApplication_str();
                    }
                }
                else {
                    PanelMain.commonParam.setVersion_str(PanelMain.commonParam.languages.getString("Unknown"));
                    PanelMain.commonParam.setApplication_str();
                    if (PanelMain.commonParam.logLevel > 1) {
                        CommonGUIParameters.logger.log(Level.WARNING, "Unknown");
                    }
                }
            }
            catch (Exception ex) {
                // Exceptions are logged only when logLevel is above 1; otherwise they are dropped
                // and the dashes remain.
                if (PanelMain.commonParam.logLevel > 1) {
                    CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
                }
            }
        }
        else if (PanelMain.commonParam != null) {
            PanelMain.commonParam.setSerial_str(" - ");
            PanelMain.commonParam.setPhase_str(" - ");
            PanelMain.commonParam.setVersion_str(" - ");
            PanelMain.commonParam.setManufacturer_str(" - ");
            PanelMain.commonParam.setPkcs15_str(" - ", " - ");
            PanelMain.commonParam.setApplication_str();
        }
    }

    /**
     * Same toggle as the arrow label, but the direction comes from ac instead of the label text.
     * ac must not be null, since unboxing a null Boolean throws NullPointerException.
     */
    public void acKapatPencere(Boolean ac) {
        if (ac) {
            PanelMain.commonParam.setEjectRigthPart(true);
            this.labelAcKapat.setText("<<");
            this.labelkapat.setVisible(false);
        }
        else {
            PanelMain.commonParam.setEjectRigthPart(false);
            this.labelAcKapat.setText(">>");
            this.labelkapat.setVisible(true);
        }
    }
}
