/*
 * Builds a left-side accordion menu with six sections. Each section's header button expands or
 * collapses nested JLayeredPane sliders, and its sub-buttons start card, PIN, certificate, object,
 * application or file actions on the reader selected in CommonGUIParameters. An action handler
 * stores a numeric code in commonParam.currentState, sets the title through setBaslik_str, checks
 * CardReaderList.readers, and then either asks PanelMain for a view or calls AKiSFunctions and
 * PKCS11Functions on the card. setCurrentState replays the button that matches a stored code.
 * update reacts to commonParam.changedObjectName to lock, unlock or replay the menu, while user
 * type and platform decide which sections and buttons are available.
 */
package GUILayer;

import BusinessLayer.AKiSFunctions;
import BusinessLayer.Conversions;
import BusinessLayer.InitializationFile;
import BusinessLayer.PKCS11Functions;

import DataLayer.AkisCard;
import DataLayer.CardReaderList;
import DataLayer.DFHeader;

import com.sun.jna.Platform;

import java.awt.Color;
import java.awt.Cursor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

import javax.smartcardio.CardException;

import sun.security.pkcs11.wrapper.PKCS11Constants;

/**
 * Swing panel that is also an Observer. Its view state is split between the six jpane flags, which
 * record which accordion section is open, and the CommonGUIParameters singleton, which holds the
 * current state code, the selected reader index, application, file, key and card object that every
 * handler reads and writes. Handlers run on whatever thread fires the button action, including
 * synchronous replays through doClick.
 */
public class PanelLeftMenu extends javax.swing.JPanel implements Observer {

    /**
     * Host panel passed to the constructor. Every handler calls it to switch the right-hand view
     * (card viewer, applications, file viewer, change-PIN panel and so on), to refresh a reader
     * after a change, and to reach mainFrame for repaints and modal dialogs.
     */
    PanelMain mainPanel;
    /**
     * One flag per accordion section, true while that section's sub-button pane is shown. Each
     * header handler clears the flag of every other open section before setting its own, so the
     * handlers keep at most one of them true. The constructor starts with jpane1 true to match the
     * bounds it sets.
     */
    public boolean jpane1 = false, jpane2 = false, jpane3 = false, jpane4 = false, jpane5 = false, jpane6 = false;
    /**
     * Shared singleton, assigned in the constructor from CommonGUIParameters.getInstance().
     * Logging, localized strings, dialogs, selection fields and the state code are all reached
     * through it.
     */
    CommonGUIParameters commonParam;
    /**
     * Background for the header slider of the open section. The collapsed sections use koyuMavi
     * instead, and every open or close step swaps one of these two colours.
     */
    Color acikMavi;
    Color koyuMavi;
    /**
     * These hold system property keys, not paths. They are passed to System.getProperty, and the
     * result is joined with a backslash-separated file name, for example the temp directory plus
     * "\Sertifika.cer".
     */
    public static String userDir = "user.dir";
    public static String tmpDir = "java.io.tmpdir";

    /**
     * The order of steps matters. initComponents must run first because it creates every component
     * the following lines touch. Labels are then replaced with localized text, the starting bounds
     * open section one, and role and platform rules hide or disable parts. Finally the whole menu
     * is locked, so every button starts disabled until an "unlockLeftMenu" notification reaches
     * update and calls unLockButtons.
     */
    public PanelLeftMenu(PanelMain mainPanel) {
        initComponents();
        // Overwrites the Turkish default texts set in initComponents with strings from the
        // languages bundle. The keys are shared where two buttons do the same kind of thing, for
        // example ChangePIN for both the PKCS and the application PIN buttons.
        Button1_Kartlar.setText(commonParam.languages.getString("Common"));
        Button_1_3_akiaBilgisi.setText(commonParam.languages.getString("AkiaInfo"));
        Button_1_1_kartListesi.setText(commonParam.languages.getString("ReaderList"));
        Button_1_2_kartozellikleri.setText(commonParam.languages.getString("CardFeatures"));

        Button2_PinYonetimi.setText(commonParam.languages.getString("PINManagement"));
        Button_2_1_PKCSChangePin.setText(commonParam.languages.getString("ChangePIN"));
        Button_2_2_PKCSChangePuk.setText(commonParam.languages.getString("ChangePUK"));
        Button_2_3_PKCSKilitCoz.setText(commonParam.languages.getString("UnblockPIN"));

        Button3_SertifikaIslemleri.setText(commonParam.languages.getString("CertificateManagement"));
        Button_4_1_NesneSil.setText(commonParam.languages.getString("DeleteObject"));
        Button_4_2_KartSil.setText(commonParam.languages.getString("DeleteAllObjects"));

        Button4_NesneIslemleri.setText(commonParam.languages.getString("ObjectManagement"));
        Button_3_1_showCertificates.setText(commonParam.languages.getString("ShowCertificate"));
        Button_3_2_disariAktar.setText(commonParam.languages.getString("Export"));
        Button_3_3_varsayılan.setText(commonParam.languages.getString("SetDefault"));
        Button_3_4_sistemeYukle.setText(commonParam.languages.getString("UploadtoSystem"));
        Button_3_5_PfxYukle.setText(commonParam.languages.getString("UploadPFX"));
        
        Button5_Uygulamalar.setText(commonParam.languages.getString("ApplicationManagement"));
        Button_5_1_ChangePin.setText(commonParam.languages.getString("ChangePIN"));
        Button_5_2_KilitCoz.setText(commonParam.languages.getString("UnblockPIN"));
        Button_5_3_ChangePuk.setText(commonParam.languages.getString("ChangePUK"));

        Button6_FileViewer.setText(commonParam.languages.getString("FileManagement"));
        Button_6_1_viewFiles.setText(commonParam.languages.getString("ViewFiles"));
        Button_6_2_readFile.setText(commonParam.languages.getString("ReadFile"));
        this.mainPanel = mainPanel;
        // The singleton is fetched here and kept in commonParam for all later handler calls.
        commonParam = CommonGUIParameters.getInstance();
        
        // These bounds replace those set in initComponents so that section one starts expanded.
        // Layer_Buttons1 starts at y 30 and its three 20-pixel buttons end at y 90, so moving
        // Layer_Slider2 down to y 100 leaves them visible. In the collapsed state Layer_Slider2
        // sits at y 25, directly under the 25-pixel header button.
        Layer_Slider1.setBounds(0, 0, 162, 300);
        Layer_Slider2.setBounds(0, 100, 162, 270);
        // Only the first section's sub-button pane starts visible, matching jpane1 being set true
        // below.
        Layer_Buttons1.setVisible(true);
        Layer_Buttons2.setVisible(false);
        Layer_Buttons3.setVisible(false);
        Layer_Buttons4.setVisible(false);
        Layer_Buttons5.setVisible(false);
        Layer_Buttons6.setVisible(false);

        // Because Layer_Slider6 is nested inside Layer_Slider5, which is nested inside
        // Layer_Slider4, hiding a slider hides every section below it. A SUPERADMIN sees all six
        // sections. An ADMIN loses sections five and six, and any other user also loses section
        // four, keeping sections one to three. Users who are neither admin type nor ABNORMALUSER
        // additionally cannot use PUK change or PIN unblock in section two.
        if(InitializationFile.getUserType()!=InitializationFile.UserType.SUPERADMIN){//Power Admin degilse butonlar kapali
            
            Layer_Slider5.setVisible(false);
            if(InitializationFile.getUserType()!=InitializationFile.UserType.ADMIN){//Admin Degilse butonlar kapali
                
               Layer_Slider4.setVisible(false);
               Button_3_5_PfxYukle.setEnabled(false);
               Button_3_3_varsayılan.setEnabled(false);
               if(InitializationFile.getUserType()!=InitializationFile.UserType.ABNORMALUSER){//Standart Kullanıcı Degilse butonlar kapali
            
                    Button_2_2_PKCSChangePuk.setEnabled(false);
                    Button_2_3_PKCSKilitCoz.setEnabled(false);}
            }
        } 


        // Outside Windows, the PFX upload and system upload buttons are disabled because both of
        // their handlers launch .exe programs with backslash paths. unLockButtons repeats this
        // rule after it re-enables everything.
        if (!(Platform.isWindows())) {//Windows degilse bu butonlar kapali
            
            Button_3_5_PfxYukle.setEnabled(false);
            Button_3_4_sistemeYukle.setEnabled(false);
        }
       
        jpane1 = true;
        // Each colour is converted from RGB to HSB and back, which yields a Color at about the
        // same RGB values. koyuMavi matches the 192,199,212 that initComponents gives every
        // slider, and acikMavi is the lighter 229,231,237 used for the open section.
        float[] hsb = Color.RGBtoHSB(192, 199, 212, null);
        koyuMavi = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        float[] hsb2 = Color.RGBtoHSB(229, 231, 237, null);
        acikMavi = Color.getHSBColor(hsb2[0], hsb2[1], hsb2[2]);
        Layer_Slider1.setBackground(acikMavi);
        // lockButtons disables every button, so the enabled states chosen by the role checks above
        // do not survive this call. unLockButtons therefore reapplies the same role and platform
        // rules when the menu is unlocked.
        CommonGUIParameters.getInstance().lockLeftMenu();
        lockButtons();

    }

    /**
     * Builds the nested accordion. Each Layer_SliderN holds its header button at (0,0,160,25), its
     * Layer_ButtonsN pane at y 30 and the next Layer_SliderN+1 at y 25, and Layer_Slider6 is the
     * innermost. Only Layer_Slider1 is added to this panel directly, so moving one slider moves
     * every section nested inside it.
     */
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();
        Layer_Slider1 = new javax.swing.JLayeredPane();
        Button1_Kartlar = new javax.swing.JButton();
        Layer_Buttons1 = new javax.swing.JLayeredPane();
        Button_1_1_kartListesi = new javax.swing.JButton();
        Button_1_2_kartozellikleri = new javax.swing.JButton();
        Button_1_3_akiaBilgisi = new javax.swing.JButton();
        Layer_Slider2 = new javax.swing.JLayeredPane();
        Button2_PinYonetimi = new javax.swing.JButton();
        Layer_Slider3 = new javax.swing.JLayeredPane();
        Button3_SertifikaIslemleri = new javax.swing.JButton();
        Layer_Buttons3 = new javax.swing.JLayeredPane();
        Button_3_2_disariAktar = new javax.swing.JButton();
        Button_3_1_showCertificates = new javax.swing.JButton();
        Button_3_3_varsayılan = new javax.swing.JButton();
        Button_3_4_sistemeYukle = new javax.swing.JButton();
        Button_3_5_PfxYukle = new javax.swing.JButton();
        Layer_Slider4 = new javax.swing.JLayeredPane();
        Button4_NesneIslemleri = new javax.swing.JButton();
        Layer_Buttons4 = new javax.swing.JLayeredPane();
        Button_4_1_NesneSil = new javax.swing.JButton();
        Button_4_2_KartSil = new javax.swing.JButton();
        Layer_Slider5 = new javax.swing.JLayeredPane();
        Button5_Uygulamalar = new javax.swing.JButton();
        Layer_Buttons5 = new javax.swing.JLayeredPane();
        Button_5_2_KilitCoz = new javax.swing.JButton();
        Button_5_3_ChangePuk = new javax.swing.JButton();
        Button_5_1_ChangePin = new javax.swing.JButton();
        Layer_Slider6 = new javax.swing.JLayeredPane();
        Button6_FileViewer = new javax.swing.JButton();
        Layer_Buttons6 = new javax.swing.JLayeredPane();
        Button_6_1_viewFiles = new javax.swing.JButton();
        Button_6_2_readFile = new javax.swing.JButton();
        Layer_Buttons2 = new javax.swing.JLayeredPane();
        Button_2_1_PKCSChangePin = new javax.swing.JButton();
        Button_2_2_PKCSChangePuk = new javax.swing.JButton();
        Button_2_3_PKCSKilitCoz = new javax.swing.JButton();

        // This is the same RGB as koyuMavi, so every slider starts with the collapsed colour until
        // the constructor lightens Layer_Slider1.
        Layer_Slider1.setBackground(new java.awt.Color(192, 199, 212));
        Layer_Slider1.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED)); // NOI18N
        Layer_Slider1.setOpaque(true);
        Layer_Slider1.setPreferredSize(new java.awt.Dimension(162, 300));

        // These Turkish default texts only show before the constructor replaces them with
        // localized strings.
        Button1_Kartlar.setText("Kart Okuyucuları");
        Button1_Kartlar.setPreferredSize(new java.awt.Dimension(90, 25));
        Button1_Kartlar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button1_KartlarActionPerformed(evt);
            }
        });
        // JLayeredPane has no layout manager by default, so every child needs explicit bounds.
        // Without setBounds a component keeps a zero size and is not drawn.
        Button1_Kartlar.setBounds(0, 0, 160, 25);
        Layer_Slider1.add(Button1_Kartlar, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_1_1_kartListesi.setText("Kart Bilgisi");
        Button_1_1_kartListesi.setOpaque(false);
        Button_1_1_kartListesi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_1_1_kartListesiActionPerformed(evt);
            }
        });
        Button_1_1_kartListesi.setBounds(0, 0, 130, 20);
        Layer_Buttons1.add(Button_1_1_kartListesi, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_1_2_kartozellikleri.setText("Kart Özellikleri");
        Button_1_2_kartozellikleri.setOpaque(false);
        Button_1_2_kartozellikleri.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_1_2_kartozellikleriActionPerformed(evt);
            }
        });
        Button_1_2_kartozellikleri.setBounds(0, 20, 130, 20);
        Layer_Buttons1.add(Button_1_2_kartozellikleri, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_1_3_akiaBilgisi.setText("Paket Bilgisi");
        Button_1_3_akiaBilgisi.setOpaque(false);
        Button_1_3_akiaBilgisi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_1_3_akiaBilgisiActionPerformed(evt);
            }
        });
        Button_1_3_akiaBilgisi.setBounds(0, 40, 130, 20);
        Layer_Buttons1.add(Button_1_3_akiaBilgisi, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Layer_Buttons1 is 75 pixels high at y 30 and holds three 20-pixel buttons at y 0, 20 and
        // 40.
        Layer_Buttons1.setBounds(20, 30, 130, 75);
        Layer_Slider1.add(Layer_Buttons1, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider2.setBackground(new java.awt.Color(192, 199, 212));
        Layer_Slider2.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED)); // NOI18N
        Layer_Slider2.setOpaque(true);

        Button2_PinYonetimi.setText("Pin Yönetimi");
        Button2_PinYonetimi.setPreferredSize(new java.awt.Dimension(90, 25));
        Button2_PinYonetimi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button2_PinYonetimiActionPerformed(evt);
            }
        });
        Button2_PinYonetimi.setBounds(0, 0, 160, 25);
        Layer_Slider2.add(Button2_PinYonetimi, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider3.setBackground(new java.awt.Color(192, 199, 212));
        Layer_Slider3.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED)); // NOI18N
        Layer_Slider3.setOpaque(true);

        Button3_SertifikaIslemleri.setText("Sertifika İşlemleri");
        Button3_SertifikaIslemleri.setPreferredSize(new java.awt.Dimension(90, 25));
        Button3_SertifikaIslemleri.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button3_SertifikaIslemleriActionPerformed(evt);
            }
        });
        Button3_SertifikaIslemleri.setBounds(0, 0, 160, 25);
        Layer_Slider3.add(Button3_SertifikaIslemleri, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Layer_Buttons3 is the tallest sub-pane. It holds five 20-pixel buttons at y 0 to 80, for
        // 100 pixels, which is why opening section three pushes Layer_Slider4 further down than
        // the other sections push theirs.
        Layer_Buttons3.setOpaque(true);
        Layer_Buttons3.setPreferredSize(new java.awt.Dimension(140, 100));

        Button_3_2_disariAktar.setText("Dışarı Aktar");
        Button_3_2_disariAktar.setMargin(new java.awt.Insets(2, 2, 2, 2));
        Button_3_2_disariAktar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_3_2_disariAktarActionPerformed(evt);
            }
        });
        Button_3_2_disariAktar.setBounds(10, 20, 120, 20);
        Layer_Buttons3.add(Button_3_2_disariAktar, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_3_1_showCertificates.setText("Sertifika Göster");
        Button_3_1_showCertificates.setIconTextGap(0);
        Button_3_1_showCertificates.setMargin(new java.awt.Insets(0, 0, 0, 0));
        Button_3_1_showCertificates.setOpaque(false);
        Button_3_1_showCertificates.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_3_1_showCertificatesActionPerformed(evt);
            }
        });
        Button_3_1_showCertificates.setBounds(10, 0, 120, 20);
        Layer_Buttons3.add(Button_3_1_showCertificates, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_3_3_varsayılan.setText("Varsayılan Yap");
        Button_3_3_varsayılan.setMargin(new java.awt.Insets(2, 2, 2, 2));
        Button_3_3_varsayılan.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_3_3_varsayılanActionPerformed(evt);
            }
        });
        Button_3_3_varsayılan.setBounds(10, 40, 120, 20);
        Layer_Buttons3.add(Button_3_3_varsayılan, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_3_4_sistemeYukle.setText("Sisteme Yükle");
        Button_3_4_sistemeYukle.setMargin(new java.awt.Insets(2, 2, 2, 2));
        Button_3_4_sistemeYukle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_3_4_sistemeYukleActionPerformed(evt);
            }
        });
        Button_3_4_sistemeYukle.setBounds(10, 60, 120, 20);
        Layer_Buttons3.add(Button_3_4_sistemeYukle, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_3_5_PfxYukle.setText("PFX Yükle");
        Button_3_5_PfxYukle.setMargin(new java.awt.Insets(2, 2, 2, 2));
        Button_3_5_PfxYukle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_3_5_PfxYukleActionPerformed(evt);
            }
        });
        Button_3_5_PfxYukle.setBounds(10, 80, 120, 20);
        Layer_Buttons3.add(Button_3_5_PfxYukle, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons3.setBounds(10, 30, 140, 100);
        Layer_Slider3.add(Layer_Buttons3, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider4.setBackground(new java.awt.Color(192, 199, 212));
        Layer_Slider4.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED)); // NOI18N
        Layer_Slider4.setOpaque(true);

        // The default text repeats the section-three header text, but the constructor replaces it
        // with the ObjectManagement string.
        Button4_NesneIslemleri.setText("Sertifika İşlemleri");
        Button4_NesneIslemleri.setMargin(new java.awt.Insets(0, 0, 0, 0));
        Button4_NesneIslemleri.setPreferredSize(new java.awt.Dimension(90, 25));
        Button4_NesneIslemleri.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button4_NesneIslemleriActionPerformed(evt);
            }
        });
        Button4_NesneIslemleri.setBounds(0, 0, 160, 25);
        Layer_Slider4.add(Button4_NesneIslemleri, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons4.setOpaque(true);
        Layer_Buttons4.setPreferredSize(new java.awt.Dimension(140, 50));

        Button_4_1_NesneSil.setText("Nesne Sil");
        Button_4_1_NesneSil.setMargin(new java.awt.Insets(2, 2, 2, 2));
        Button_4_1_NesneSil.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_4_1_NesneSilActionPerformed(evt);
            }
        });
        Button_4_1_NesneSil.setBounds(10, 0, 120, 20);
        Layer_Buttons4.add(Button_4_1_NesneSil, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_4_2_KartSil.setText("Kart Sil");
        Button_4_2_KartSil.setMargin(new java.awt.Insets(0, 2, 0, 2));
        Button_4_2_KartSil.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_4_2_KartSilActionPerformed(evt);
            }
        });
        Button_4_2_KartSil.setBounds(10, 20, 120, 20);
        Layer_Buttons4.add(Button_4_2_KartSil, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons4.setBounds(10, 30, 140, 50);
        Layer_Slider4.add(Layer_Buttons4, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider5.setBackground(new java.awt.Color(192, 199, 212));
        Layer_Slider5.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED)); // NOI18N
        Layer_Slider5.setOpaque(true);

        Button5_Uygulamalar.setText("Karttaki Diğer DF'ler");
        Button5_Uygulamalar.setMargin(new java.awt.Insets(0, 0, 0, 0));
        Button5_Uygulamalar.setPreferredSize(new java.awt.Dimension(90, 25));
        Button5_Uygulamalar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button5_UygulamalarActionPerformed(evt);
            }
        });
        Button5_Uygulamalar.setBounds(0, 0, 160, 25);
        Layer_Slider5.add(Button5_Uygulamalar, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons5.setOpaque(true);

      

        // In Layer_Buttons5 the y coordinates, not the order of the add calls, set the visible
        // order: ChangePin at 0, KilitCoz at 20 and ChangePuk at 40, giving a 70-pixel pane.
        Button_5_2_KilitCoz.setText("Kilit Çöz");
        Button_5_2_KilitCoz.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_5_2_KilitCozActionPerformed(evt);
            }
        });
        Button_5_2_KilitCoz.setBounds(10, 20, 120, 20);
        
        Layer_Buttons5.add(Button_5_2_KilitCoz, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_5_3_ChangePuk.setText("Puk Değiştir");
        Button_5_3_ChangePuk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_5_3_ChangePukActionPerformed(evt);
            }
        });
        Button_5_3_ChangePuk.setBounds(10, 40, 120, 20);
        Layer_Buttons5.add(Button_5_3_ChangePuk, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_5_1_ChangePin.setText("Pin Değiştir");
        Button_5_1_ChangePin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_5_1_ChangePinActionPerformed(evt);
            }
        });
        Button_5_1_ChangePin.setBounds(10, 0, 120, 20);
        Layer_Buttons5.add(Button_5_1_ChangePin, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons5.setBounds(10, 30, 130, 70);
        Layer_Slider5.add(Layer_Buttons5, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider6.setBackground(new java.awt.Color(192, 199, 212));
        Layer_Slider6.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED)); // NOI18N
        Layer_Slider6.setMinimumSize(new java.awt.Dimension(162, 175));
        Layer_Slider6.setOpaque(true);
        Layer_Slider6.setRequestFocusEnabled(false);
        Layer_Slider6.setVerifyInputWhenFocusTarget(false);

        Button6_FileViewer.setText("Dosya Görüntüleyici");
        Button6_FileViewer.setPreferredSize(new java.awt.Dimension(90, 25));
        Button6_FileViewer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button6_FileViewerActionPerformed(evt);
            }
        });
        Button6_FileViewer.setBounds(0, 0, 160, 25);
        Layer_Slider6.add(Button6_FileViewer, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons6.setOpaque(true);

        Button_6_1_viewFiles.setText("Dosya Yapısı");
        Button_6_1_viewFiles.setMargin(new java.awt.Insets(0, 0, 0, 0));
        Button_6_1_viewFiles.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_6_1_viewFilesActionPerformed(evt);
            }
        });
        Button_6_1_viewFiles.setBounds(10, 0, 120, 20);
        Layer_Buttons6.add(Button_6_1_viewFiles, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_6_2_readFile.setText("Dosya İçeriği");
        Button_6_2_readFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_6_2_readFileActionPerformed(evt);
            }
        });
        Button_6_2_readFile.setBounds(10, 20, 120, 20);
        Layer_Buttons6.add(Button_6_2_readFile, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons6.setBounds(10, 30, 140, 50);
        Layer_Slider6.add(Layer_Buttons6, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The nesting is assembled from the inside out: Layer_Slider6 goes into Layer_Slider5,
        // then Layer_Slider5 into Layer_Slider4, and so on, each at y 25 so it sits just under its
        // parent's header button while collapsed.
        Layer_Slider6.setBounds(0, 25, 162, 230);
        Layer_Slider5.add(Layer_Slider6, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider5.setBounds(0, 25, 162, 250);
        Layer_Slider4.add(Layer_Slider5, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider4.setBounds(0, 25, 162, 270);
        Layer_Slider3.add(Layer_Slider4, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Slider3.setBounds(0, 25, 162, 300);
        Layer_Slider2.add(Layer_Slider3, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Layer_Buttons2 is filled after the inner sliders are nested. Its visible order is
        // ChangePin at 0, KilitCoz at 20 and ChangePuk at 40, in a 60-pixel pane.
        Layer_Buttons2.setOpaque(true);

        Button_2_1_PKCSChangePin.setText("Pin Değiştir");
        Button_2_1_PKCSChangePin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_2_1_PKCSChangePinActionPerformed(evt);
            }
        });
        Button_2_1_PKCSChangePin.setBounds(10, 0, 120, 20);
        Layer_Buttons2.add(Button_2_1_PKCSChangePin, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_2_2_PKCSChangePuk.setText("Puk Değiştir");
        Button_2_2_PKCSChangePuk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_2_2_PKCSChangePukActionPerformed(evt);
            }
        });
        Button_2_2_PKCSChangePuk.setBounds(10, 40, 120, 20);
        Layer_Buttons2.add(Button_2_2_PKCSChangePuk, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Button_2_3_PKCSKilitCoz.setText("Kilit Çöz");
        Button_2_3_PKCSKilitCoz.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Button_2_3_PKCSKilitCozActionPerformed(evt);
            }
        });
        Button_2_3_PKCSKilitCoz.setBounds(10, 20, 120, 20);
        Layer_Buttons2.add(Button_2_3_PKCSKilitCoz, javax.swing.JLayeredPane.DEFAULT_LAYER);

        Layer_Buttons2.setBounds(10, 30, 140, 60);
        Layer_Slider2.add(Layer_Buttons2, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Layer_Slider2 is placed at the collapsed offset of 25 here, and the constructor then
        // moves it to 100 to open section one.
        Layer_Slider2.setBounds(0, 25, 162, 320);
        Layer_Slider1.add(Layer_Slider2, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The GroupLayout only sizes Layer_Slider1 at its preferred width and a fixed preferred
        // height of 355. Everything else is positioned by absolute bounds inside the layered
        // panes.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(Layer_Slider1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(Layer_Slider1, javax.swing.GroupLayout.PREFERRED_SIZE, 355, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
    }

    /**
     * Disables the panel and every header and sub-button. Visibility is not touched, so hidden
     * sections stay hidden, and the role and platform rules are lost until unLockButtons runs.
     * update calls this for the "lockLeftMenu" notification, and the constructor calls it
     * directly.
     */
    public void lockButtons() {
        this.setEnabled(false);
        Button1_Kartlar.setEnabled(false);
        Button2_PinYonetimi.setEnabled(false);
        Button3_SertifikaIslemleri.setEnabled(false);
        Button4_NesneIslemleri.setEnabled(false);
        Button5_Uygulamalar.setEnabled(false);
        Button6_FileViewer.setEnabled(false);
        Button_1_3_akiaBilgisi.setEnabled(false);
        Button_1_1_kartListesi.setEnabled(false);
        Button_1_2_kartozellikleri.setEnabled(false);
        Button_2_1_PKCSChangePin.setEnabled(false);
        Button_2_2_PKCSChangePuk.setEnabled(false);
        Button_2_3_PKCSKilitCoz.setEnabled(false);
        Button_4_1_NesneSil.setEnabled(false);
        Button_4_2_KartSil.setEnabled(false);
        Button_3_1_showCertificates.setEnabled(false);
        Button_3_2_disariAktar.setEnabled(false);
        Button_3_3_varsayılan.setEnabled(false);
        Button_3_4_sistemeYukle.setEnabled(false);
        Button_3_5_PfxYukle.setEnabled(false);
        Button_5_1_ChangePin.setEnabled(false);
        Button_5_2_KilitCoz.setEnabled(false);
        Button_5_3_ChangePuk.setEnabled(false);
        Button_6_1_viewFiles.setEnabled(false);
        Button_6_2_readFile.setEnabled(false);

    }

    /**
     * Enables every button first and then repeats the role and platform rules, so the final state
     * depends only on user type and platform and not on what was enabled before. Any change to the
     * rules in the constructor needs the same change here.
     */
    public void unLockButtons() {

        this.setEnabled(true);
        Layer_Slider1.setEnabled(true);
        Button1_Kartlar.setEnabled(true);
        Button2_PinYonetimi.setEnabled(true);
        Button3_SertifikaIslemleri.setEnabled(true);
        Button4_NesneIslemleri.setEnabled(true);
        Button5_Uygulamalar.setEnabled(true);
        Button6_FileViewer.setEnabled(true);
        Button_1_3_akiaBilgisi.setEnabled(true);
        Button_1_1_kartListesi.setEnabled(true);
        Button_1_2_kartozellikleri.setEnabled(true);
        Button_2_1_PKCSChangePin.setEnabled(true);
        Button_2_2_PKCSChangePuk.setEnabled(true);
        Button_2_3_PKCSKilitCoz.setEnabled(true);
        Button_4_1_NesneSil.setEnabled(true);
        Button_4_2_KartSil.setEnabled(true);
        Button_3_1_showCertificates.setEnabled(true);
        Button_3_2_disariAktar.setEnabled(true);
        Button_3_3_varsayılan.setEnabled(true);
        Button_3_4_sistemeYukle.setEnabled(true);
        Button_3_5_PfxYukle.setEnabled(true);
        Button_5_1_ChangePin.setEnabled(true);
        Button_5_2_KilitCoz.setEnabled(true);
        Button_5_3_ChangePuk.setEnabled(true);
        Button_6_1_viewFiles.setEnabled(true);
        Button_6_2_readFile.setEnabled(true);
        
         // Same role nesting as in the constructor. Here non-admin users also get both object
         // delete buttons disabled, in addition to hiding Layer_Slider4.
         if(InitializationFile.getUserType()!=InitializationFile.UserType.SUPERADMIN){
            
            Layer_Slider5.setVisible(false);
            if(InitializationFile.getUserType()!=InitializationFile.UserType.ADMIN){
                
               Layer_Slider4.setVisible(false);
               Button_4_1_NesneSil.setEnabled(false);
               Button_4_2_KartSil.setEnabled(false);
               Button_3_5_PfxYukle.setEnabled(false);
               Button_3_3_varsayılan.setEnabled(false);
               if(InitializationFile.getUserType()!=InitializationFile.UserType.ABNORMALUSER){
            
                    Button_2_2_PKCSChangePuk.setEnabled(false);
                    Button_2_3_PKCSKilitCoz.setEnabled(false);}
            }
        } 
         
         
         // Repeated after the role block because the enable-all step above would otherwise
         // re-enable the two Windows-only upload buttons.
         if(!(Platform.isWindows())){
            
            Button_3_5_PfxYukle.setEnabled(false);
            Button_3_4_sistemeYukle.setEnabled(false);
        }
    }

    /**
     * Returns to the neutral view. It sets the state code to 0, clears the selected application,
     * file and key, sets the title to the Common string, and shows the card viewer only when
     * commonParam.L_CV is false, before showing the right-hand summary and repainting the main
     * frame. It is reached through setCurrentState for codes 0 and 1.
     */
    public void setDefaultState(){
        commonParam.currentState=0;
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;
        commonParam.setBaslik_str(commonParam.languages.getString("Common"));
        if(!commonParam.L_CV)
            mainPanel.showCardViewer();
        mainPanel.showRigthBrief();
        mainPanel.mainFrame.repaint();
    }
    /**
     * Header handler for section one, using the toggle pattern shared by all six headers. The
     * state is reset first, then the section either opens while every other open section closes,
     * or closes if it was already open. Setting the code to 0 and calling setCurrentState runs
     * setDefaultState, so clicking a header always returns the right side to the default view.
     */
    private void Button1_KartlarActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button1_Kartlar.getText());
        commonParam.currentState = 0;
        setCurrentState();
        commonParam.setBaslik_str(commonParam.languages.getString("Common"));
        // The selected application is cleared both through the setter and through the field. The
        // setter may do more than assign, so both steps are kept.
        commonParam.setSelectedApplication(null);
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;
      
        // Closing section k moves Layer_SliderK+1 back to y 25, hides Layer_ButtonsK, restores
        // koyuMavi and clears jpaneK. Section six has no inner slider, so closing it only hides
        // its buttons and recolours.
        if (!jpane1) {
            if (jpane2) {
                Layer_Slider3.setBounds(0, 25, 162, 350);
                Layer_Buttons2.setVisible(false);
                Layer_Slider2.setBackground(koyuMavi);
                jpane2 = false;
            }
            if (jpane3) {
                Layer_Slider4.setBounds(0, 25, 162, 350);
                Layer_Buttons3.setVisible(false);
                Layer_Slider3.setBackground(koyuMavi);
                jpane3 = false;
            }
            if (jpane4) {
                Layer_Slider5.setBounds(0, 25, 162, 350);
                Layer_Buttons4.setVisible(false);
                Layer_Slider4.setBackground(koyuMavi);
                jpane4 = false;
            }
            if (jpane5) {
                Layer_Slider6.setBounds(0, 25, 162, 350);
                Layer_Buttons5.setVisible(false);
                Layer_Slider5.setBackground(koyuMavi);
                jpane5 = false;
            }
            if (jpane6) {
                Layer_Buttons6.setVisible(false);
                Layer_Slider6.setBackground(koyuMavi);
                jpane6 = false;
            }
            // Opening section one sets Layer_Slider1 and Layer_Slider2 to a height of 350, which
            // is taller than the initial 300 and 270. Layer_Slider2 at y 100 uncovers the three
            // sub-buttons, which end at y 90.
            Layer_Slider1.setBounds(0, 0, 162, 350);
            Layer_Slider2.setBounds(0, 100, 162, 350);
            Layer_Buttons1.setVisible(true);
            Layer_Slider1.setBackground(acikMavi);
            jpane1 = true;

        } else {
            // Collapsing pulls Layer_Slider2 back to y 25 over the hidden buttons, so the section
            // header buttons stack directly under each other.
            Layer_Slider2.setBounds(0, 25, 162, 350);
            Layer_Buttons1.setVisible(false);
            Layer_Slider1.setBackground(koyuMavi);
            jpane1 = false;
        }
    }

    /**
     * Header handler for PIN management. It uses the same reset and toggle as section one, then
     * may show a PIN policy notice depending on a choice stored in InitializationFile.
     */
    private void Button2_PinYonetimiActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button2_PinYonetimi.getText());
        commonParam.currentState = 0;
        setCurrentState();
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;
        commonParam.setBaslik_str(commonParam.languages.getString("PINManagement"));
        if (!jpane2) {
           
            if (jpane1) {
                Layer_Slider2.setBounds(0, 25, 162, 350);
                Layer_Buttons1.setVisible(false);
                Layer_Slider1.setBackground(koyuMavi);
                jpane1 = false;
            }
            if (jpane3) {
                Layer_Slider4.setBounds(0, 25, 162, 350);
                Layer_Buttons3.setVisible(false);
                Layer_Slider3.setBackground(koyuMavi);
                jpane3 = false;
            }

            if (jpane4) {
                Layer_Slider5.setBounds(0, 25, 162, 350);
                Layer_Buttons4.setVisible(false);
                Layer_Slider4.setBackground(koyuMavi);
                jpane4 = false;
            }
            if (jpane5) {
                Layer_Slider6.setBounds(0, 25, 162, 350);
                Layer_Buttons5.setVisible(false);
                Layer_Slider5.setBackground(koyuMavi);
                jpane5 = false;
            }
            if (jpane6) {
                Layer_Buttons6.setVisible(false);
                Layer_Slider6.setBackground(koyuMavi);
                jpane6 = false;
            }
            // Opening moves Layer_Slider3 to y 100. Layer_Buttons2 starts at y 30 and is 60 high,
            // so its last button ends at y 90, just above the next header.
            Layer_Slider3.setBounds(0, 100, 162, 350);
            Layer_Buttons2.setVisible(true);
            Layer_Slider2.setBackground(acikMavi);
            jpane2 = true;

        } else {
            Layer_Slider3.setBounds(0, 25, 162, 350);
            Layer_Buttons2.setVisible(false);
            Layer_Slider2.setBackground(koyuMavi);
            jpane2 = false;

        }
        
        // Fixed Turkish notice text for the confirmation dialog below. It ends with a yes/no
        // question about showing the message again.
        String newPINPolicy="01.01.2011 tarihinden sonra üretilen Nitelikli Elektronik Sertifika'ları (NES),\n" +
                "içeren akıllı kartların, \"Kilit Çöz\" işlemi http:\\nesbireysel.kamusm.gov.tr "
                +"(Bireysel İşlemler)\nweb adresinden çevrim içi olarak gerçekleştirilecektir.\n\nBu mesajı bir daha görmek istiyor musunuz?";
        
        
        // The notice is shown while the stored choice contains "YES". A dialog result of 0 keeps
        // "YES", so it appears next time, and 1 stores "NO", which stops it. Any other result
        // leaves the stored choice as it was, so the notice appears again on the next click.
        if(InitializationFile.getPINPolicyChoice().contains("YES"))
        {
            int choice= commonParam.getInstance().showConfirmationDialog(newPINPolicy);
            if(choice == 0)
                InitializationFile.setPINPolicyChoice("YES");
            
            if(choice == 1)
                InitializationFile.setPINPolicyChoice("NO");
        }
        
        
    }

    /**
     * Header handler for the certificate section. It uses the same reset and toggle pattern, with
     * Layer_Buttons3 as the sub-button pane.
     */
    private void Button3_SertifikaIslemleriActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button3_SertifikaIslemleri.getText());
        commonParam.currentState = 0;
        setCurrentState();
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;
        commonParam.setSelectedApplication(null);
        commonParam.setBaslik_str(commonParam.languages.getString("CertificateManagement"));
        if (!jpane3) {
            if (jpane1) {
                Layer_Slider2.setBounds(0, 25, 162, 350);
                Layer_Buttons1.setVisible(false);
                Layer_Slider1.setBackground(koyuMavi);
                jpane1 = false;
            }
            if (jpane2) {
                Layer_Slider3.setBounds(0, 25, 162, 350);
                Layer_Buttons2.setVisible(false);
                Layer_Slider2.setBackground(koyuMavi);
                jpane2 = false;
            }
            if (jpane4) {
                Layer_Slider5.setBounds(0, 25, 162, 350);
                Layer_Buttons4.setVisible(false);
                Layer_Slider4.setBackground(koyuMavi);
                jpane4 = false;
            }

            if (jpane5) {
                Layer_Slider6.setBounds(0, 25, 162, 350);
                Layer_Buttons5.setVisible(false);
                Layer_Slider5.setBackground(koyuMavi);
                jpane5 = false;
            }
            if (jpane6) {
                Layer_Buttons6.setVisible(false);
                Layer_Slider6.setBackground(koyuMavi);
                jpane6 = false;
            }

            // Opening moves Layer_Slider4 to y 140. Layer_Buttons3 spans y 30 to 130 for its five
            // buttons, so the next header appears 10 pixels below the last sub-button.
            Layer_Slider4.setBounds(0, 140, 162, 350);
            Layer_Buttons3.setVisible(true);
            Layer_Slider3.setBackground(acikMavi);
            jpane3 = true;

        } else {
            Layer_Slider4.setBounds(0, 25, 162, 350);
            Layer_Buttons3.setVisible(false);
            Layer_Slider3.setBackground(koyuMavi);
            jpane3 = false;

        }
    }

    /**
     * Header handler for section five. Unlike the other headers it sets code 5 and does not call
     * setCurrentState. Case 5 in setCurrentState clicks this same button, so calling it here would
     * re-enter this handler endlessly. The view is set up directly instead.
     */
    private void Button5_UygulamalarActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button5_Uygulamalar.getText());
        commonParam.currentState = 5;
        this.mainPanel.mainFrame.repaint();
        commonParam.setBaslik_str(commonParam.languages.getString("ApplicationManagement"));
        commonParam.setSelectedApplication(null);
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;
        // The applications view is shown only when commonParam.L_AV is false, in the same way that
        // L_CV guards showCardViewer elsewhere.
        if (!commonParam.L_AV) {
        mainPanel.showApplications();
        }
        mainPanel.showRigthBrief();
        
        if (!jpane5) {
            if (jpane1) {
                Layer_Slider2.setBounds(0, 25, 162, 350);
                Layer_Buttons1.setVisible(false);
                Layer_Slider1.setBackground(koyuMavi);
                jpane1 = false;
            }
            if (jpane2) {
                Layer_Slider3.setBounds(0, 25, 162, 350);
                Layer_Buttons2.setVisible(false);
                Layer_Slider2.setBackground(koyuMavi);
                jpane2 = false;
            }
            if (jpane3) {
                Layer_Slider4.setBounds(0, 25, 162, 350);
                Layer_Buttons3.setVisible(false);
                Layer_Slider3.setBackground(koyuMavi);
                jpane3 = false;
            }

            if (jpane4) {
                Layer_Slider5.setBounds(0, 25, 162, 350);
                Layer_Buttons4.setVisible(false);
                Layer_Slider4.setBackground(koyuMavi);
                jpane4 = false;
            }

            if (jpane6) {
                Layer_Buttons6.setVisible(false);
                Layer_Slider6.setBackground(koyuMavi);
                jpane6 = false;
            }
            // Opening moves Layer_Slider6 to y 100. Layer_Buttons5 starts at y 30 and is 70 high,
            // so its three buttons end exactly at 100.
            Layer_Slider6.setBounds(0, 100, 162, 350);
            Layer_Buttons5.setVisible(true);
            Layer_Slider5.setBackground(acikMavi);
            jpane5 = true;

        } else {
            Layer_Slider6.setBounds(0, 25, 162, 350);
            Layer_Buttons5.setVisible(false);
            Layer_Slider5.setBackground(koyuMavi);
            jpane5 = false;
        }
    }

    /**
     * Unblocks the PIN of the application chosen in the applications view. This handler and the
     * two after it differ only in the changePIN and changePUK flags, the state code and the title,
     * before they build the same PanelChangePin. For unblock, both flags are false.
     */
    private void Button_5_2_KilitCozActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_5_2_KilitCoz .getText());
        CommonGUIParameters.changePIN = false;
        CommonGUIParameters.changePUK = false;
        commonParam.currentState = 52;
        if (!commonParam.L_AV) {
        mainPanel.showApplications();
        }
        commonParam.setBaslik_str(commonParam.languages.getString("ApplicationManagement") 
                    + "/" + commonParam.languages.getString("UnblockPIN"));

        // Guard chain used by most action handlers, where the first failing check shows its
        // warning and returns. Because the index is tested for being negative before readers.get
        // is evaluated with ||, a -1 index never reaches get. The card is only queried after
        // isTokenPresent, except in handlers that test the version first.
        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        // Application actions also need an application selected in the applications view. The PIN
        // section handlers instead build that selection themselves from the PKCS15 FID.
        if (commonParam.selectedApplication == null) {
            String str = commonParam.languages.getString("M_SelectApplication");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }

        // A new PanelChangePin is built on every click and handed to mainPanel.
        // acKapatPencere(true) is then called as every action that opens a right-hand panel does.
        PanelChangePin pcp = new PanelChangePin(mainPanel);
        this.mainPanel.showChangePin(pcp);
        mainPanel.acKapatPencere(true);
    }

    /**
     * PUK change for the selected application: changePUK is true and changePIN is false. This
     * handler does not call showApplications before its checks, unlike the PIN change and unblock
     * handlers.
     */
    private void Button_5_3_ChangePukActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_5_3_ChangePuk.getText());
        CommonGUIParameters.changePUK = true;
        CommonGUIParameters.changePIN = false;
        commonParam.currentState = 53;
       
        commonParam.setBaslik_str(commonParam.languages.getString("ApplicationManagement") 
                    + "/" + commonParam.languages.getString("ChangePUK"));
        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (commonParam.selectedApplication == null) {
            String str = commonParam.languages.getString("M_SelectApplication");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }

        PanelChangePin pcp = new PanelChangePin(mainPanel);
        this.mainPanel.showChangePin(pcp);
        mainPanel.acKapatPencere(true);
    }

    /**
     * PIN change for the selected application: changePIN is true and changePUK is false, with
     * state code 51.
     */
    private void Button_5_1_ChangePinActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(this.Button_5_1_ChangePin.getText());
        CommonGUIParameters.changePIN = true;
        CommonGUIParameters.changePUK = false;

        commonParam.currentState = 51;
        if (!commonParam.L_AV) {
        mainPanel.showApplications();
        }
        commonParam.setBaslik_str(commonParam.languages.getString("ApplicationManagement") 
                    + "/" + commonParam.languages.getString("ChangePIN"));

        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (commonParam.selectedApplication == null) {
            String str = commonParam.languages.getString("M_SelectApplication");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }

        PanelChangePin pcp = new PanelChangePin(mainPanel);
        this.mainPanel.showChangePin(pcp);
        mainPanel.acKapatPencere(true);
    }

    /**
     * Header handler for the file section. Besides the usual reset, it also clears
     * selectedCardObject and shows the card viewer and summary before toggling. It is the only
     * header that clears the selected card object.
     */
    private void Button6_FileViewerActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button6_FileViewer.getText());
        commonParam.currentState = 0;
        setCurrentState();
        commonParam.setBaslik_str(commonParam.languages.getString("FileManagement"));
        commonParam.setSelectedApplication(null);
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;
        commonParam.selectedApplication=null;
        commonParam.selectedCardObject=null;
        commonParam.selectedFile=null;
        if (!commonParam.L_CV) {
        mainPanel.showCardViewer();
        }
        mainPanel.showRigthBrief();
        
     
        // Opening section six closes any other open section, but moves no slider because
        // Layer_Slider6 contains no nested slider. Its buttons simply appear under its own header.
        if (!jpane6) {
            if (jpane1) {
                Layer_Slider2.setBounds(0, 25, 162, 350);
                Layer_Buttons1.setVisible(false);
                Layer_Slider1.setBackground(koyuMavi);
                jpane1 = false;
            }
            if (jpane2) {
                Layer_Slider3.setBounds(0, 25, 162, 350);
                Layer_Buttons2.setVisible(false);
                Layer_Slider2.setBackground(koyuMavi);
                jpane2 = false;
            }
            if (jpane3) {
                Layer_Slider4.setBounds(0, 25, 162, 350);
                Layer_Buttons3.setVisible(false);
                Layer_Slider3.setBackground(koyuMavi);
                jpane3 = false;
            }


            if (jpane4) {
                Layer_Slider5.setBounds(0, 25, 162, 350);
                Layer_Buttons4.setVisible(false);
                Layer_Slider4.setBackground(koyuMavi);
                jpane4 = false;
            }
            if (jpane5) {
                Layer_Slider6.setBounds(0, 25, 162, 350);
                Layer_Buttons5.setVisible(false);
                Layer_Slider5.setBackground(koyuMavi);
                jpane5 = false;
            }

            Layer_Buttons6.setVisible(true);
            Layer_Slider6.setBackground(acikMavi);
            jpane6 = true;

        } else {
           
            Layer_Buttons6.setVisible(false);
            Layer_Slider6.setBackground(koyuMavi);
            jpane6 = false;


        }
    }

    /**
     * Lists the card's file structure. State 61 is set and showDFFeatures is called before the
     * guards run, so the DF features view changes even when a check then fails.
     */
    private void Button_6_1_viewFilesActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_6_1_viewFiles.getText());
        commonParam.currentState = 61;
        mainPanel.showDFFeatures();
        commonParam.currentState=61;
        commonParam.setBaslik_str(commonParam.languages.getString("FileManagement") 
                    + "/" + commonParam.languages.getString("ViewFiles"));
        DFHeader dfList[] = null;
        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        // Here the version check comes before the token check. On either failure the code is set
        // to 1 and setCurrentState runs setDefaultState, which sets the code back to 0 and shows
        // the default view instead of leaving the file view in place.
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            commonParam.currentState=1;
            
            setCurrentState();
            
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
             commonParam.currentState=1;
            
            setCurrentState();
            return;
        }
        

        // Reads the directory below the master file (FID_MF) with a null third argument. On a
        // CardException or an encoding error the error is only logged, dfList stays null, and that
        // null list is still passed to PanelFileViewer.
        try {
            dfList = AKiSFunctions.AKS_Dir(
                    CardReaderList.readers.get(commonParam.selectedReaderIndex).card, AKiSFunctions.FID_MF, null);
           
        } catch (CardException ex) {
            commonParam.logger.log(Level.SEVERE, ex.toString());
        } catch (UnsupportedEncodingException ex) {
            commonParam.logger.log(Level.SEVERE, ex.toString());
        }

        // The viewer gets the selected reader's card object and the directory list. showDFFeatures
        // is called again after the viewer is shown.
        PanelFileViewer pfv = new PanelFileViewer(CardReaderList.readers.get(commonParam.selectedReaderIndex).card,
                dfList, mainPanel);
        
        
        mainPanel.showFileViewer(pfv);
        mainPanel.showDFFeatures();
    }

    /**
     * Deletes the single selected card object. This handler first requires a selected reader, then
     * a selected object, then the usual guards, a logged-in card and a confirmation. With no
     * object selected it shows M_EmptyCard when the card's objectList is empty and M_SelectObject
     * otherwise.
     */
    private void Button_4_1_NesneSilActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_4_1_NesneSil.getText());
        commonParam.currentState = 31;
        commonParam.setBaslik_str(commonParam.languages.getString("ObjectManagement") 
                    + "/" + commonParam.languages.getString("DeleteObject"));
        if (commonParam.selectedReaderIndex != -1) {
            if (commonParam.selectedCardObject != null) {

                if (CardReaderList.readers.size() < 1) {
                    String str = commonParam.languages.getString("M_NoReader");
                    commonParam.getInstance().showWarningMessage(str);
                    return;
                }

                if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
                    String str = commonParam.languages.getString("M_SelectCard");
                    commonParam.getInstance().showWarningMessage(str);
                    return;
                }
                if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
                    String str = commonParam.languages.getString("M_UnkownCard");
                    commonParam.getInstance().showWarningMessage(str);
                    return;
                }

                // Deleting needs an open session on the card. A false isLogin stops the action
                // with an error message rather than a warning.
                if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin == false) {//OTURUM ACILMAMIS
                    commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_NotLoggedIn"));
                    return;
                } else {/*sileyim mi kontrolü*/
                    // A confirmation result of 0 means the user agreed. Any other value skips the
                    // deletion without a message.
                    int sileyimmi = commonParam.showConfirmationDialog(commonParam.languages.getString("M_WanttoDeleteObject"));
                    if (sileyimmi == 0) {
                        if (PKCS11Functions.nesneSil(commonParam.selectedCardObject, commonParam.selectedReaderIndex)) {
                            commonParam.getInstance().showInfoMessage(commonParam.languages.getString("M_ObjectDeleted"));
                            mainPanel.refreshReader(commonParam.selectedReaderIndex);
                            // After a successful delete the reader is refreshed, and isLogin is
                            // set to true only after refreshReader returns, so the card read back
                            // after refreshing is treated as logged in.
                            CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin = true;
                        } else {
                            commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_ObjectNotDeleted"));
                        }
                    }
                }
            } else {/*empty card check*/

                if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.objectList.size() == 0) {
                    commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_EmptyCard"));

                } else {
                    commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectObject"));
                }
            }
           

        } else {
            commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));

        }

    }

    /**
     * Shows the selected certificate. After the usual guards and an empty-card check, the
     * certificate is read and its raw value is written to a fixed file. Depending on the OS name,
     * or when no X509Certificate could be built, that file is opened through cmd. Otherwise
     * FrameCertificateViewer is created as a modal dialog on mainFrame and the main frame is
     * locked.
     */
    private void Button_3_1_showCertificatesActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_3_1_showCertificates.getText());

        commonParam.currentState = 41;
        if (!commonParam.L_CV) {
        mainPanel.showCardViewer();
        }
        commonParam.getInstance().setBaslik_str(commonParam.languages.getString("CertificateManagement") 
                + "/" + commonParam.languages.getString("ShowCertificate"));

        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }

        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.objectList.size() == 0) {
            commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_EmptyCard"));
            return;
        }

        // getCert runs before the type check, so the selected object is read even when the type
        // check then rejects it. Any exception thrown inside this try resets the cursor, is logged
        // and is shown to the user as an error.
        if (commonParam.selectedCardObject != null) {

            try {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
                X509Certificate cert = PKCS11Functions.getCert(commonParam.selectedCardObject);
                if (commonParam.selectedCardObject.type != PKCS11Constants.CKO_CERTIFICATE) {
                    commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
                } else {
                    // Writes the object's raw value bytes through a PrintStream that wraps the
                    // file stream. When writing fails, the stream is closed and the error is
                    // logged, and the method still goes on to the viewer step.
                    FileOutputStream out1 = null;
                    try {
                        out1 = new FileOutputStream("C:\\Program Files\\temp.cer");
                        PrintStream print = new PrintStream(out1);
                        byte[] certValue = PKCS11Functions.getObjectValue(commonParam.selectedCardObject);
                        print.write(certValue);
                        print.close();
                    } catch (Exception e) {
                        if (out1 != null) {
                            out1.close();
                        }
                        commonParam.logger.log(Level.SEVERE, e.toString());
                    }
                  
                   // os.name is compared with the substring "Windows1". A null cert also takes the
                   // cmd path, because FrameCertificateViewer needs a parsed certificate.
                   String OS=  System.getProperty("os.name");
                   if(OS.contains("Windows1")||cert==null){//Windows1 demek Windows 10
                       Runtime runtime = Runtime.getRuntime();
                        runtime.exec("cmd /c \"C:/Program Files/temp.cer\" ");
                   }else{                   
                    FrameCertificateViewer frameCV = new FrameCertificateViewer(mainPanel.mainFrame, true, cert);
                    commonParam.getInstance().lockMainFrame(true);
                    }
                }
                // The wait cursor set at the start of the try is reset here on the normal path and
                // in the catch on the error path, so either path leaves the default cursor.
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } catch (Exception ex) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                commonParam.logger.log(Level.SEVERE, ex.toString());
                commonParam.getInstance().showErrorMessage(ex.toString());
            }
        } else {
            commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
        }

    }

    /**
     * PIN change in the PKCS section, with state code 21. Unlike the application handlers, no
     * application has to be selected: the handler builds its own selection pointing at the PKCS15
     * application and stores it before creating PanelChangePin.
     */
    private void Button_2_1_PKCSChangePinActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_2_1_PKCSChangePin.getText());
        CommonGUIParameters.changePIN = true;
        CommonGUIParameters.changePUK = false;
        commonParam.currentState = 21;
        commonParam.setBaslik_str(commonParam.languages.getString("PINManagement") 
                    + "/" + commonParam.languages.getString("ChangePIN"));

        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        
        // Only the FID of the new DFHeader is filled in, from AKS_getFID with PKCS15_AID on the
        // selected card. It is stored through setSelectedApplication so that PanelChangePin finds
        // an application selection.
        DFHeader pkcs= new DFHeader();
        pkcs.FID=AKiSFunctions.AKS_getFID(CardReaderList.readers.get(commonParam.selectedReaderIndex).card,AKiSFunctions.PKCS15_AID);
        commonParam.getInstance().setSelectedApplication(pkcs);       

        PanelChangePin pcp = new PanelChangePin(mainPanel);
        this.mainPanel.showChangePin(pcp);
        this.mainPanel.acKapatPencere(true);
    }

    /**
     * PUK change in the PKCS section: changePUK is true and changePIN is false, with code 22.
     * Otherwise it follows the PIN change handler step for step, including the PKCS15 application
     * selection.
     */
    private void Button_2_2_PKCSChangePukActionPerformed(java.awt.event.ActionEvent evt) {

        commonParam.logger.finest(Button_2_2_PKCSChangePuk.getText());
        CommonGUIParameters.changePUK = true;
        CommonGUIParameters.changePIN = false;
        commonParam.currentState = 22;
        commonParam.setBaslik_str(commonParam.languages.getString("PINManagement") 
                    + "/" + commonParam.languages.getString("ChangePUK"));

        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        
        DFHeader pkcs= new DFHeader();
        pkcs.FID=AKiSFunctions.AKS_getFID(CardReaderList.readers.get(commonParam.selectedReaderIndex).card,AKiSFunctions.PKCS15_AID);
        commonParam.getInstance().setSelectedApplication(pkcs); 

        PanelChangePin pcp = new PanelChangePin(mainPanel);
        this.mainPanel.showChangePin(pcp);
        this.mainPanel.acKapatPencere(true);

    }

    /**
     * PIN unblock in the PKCS section: both flags are false and the code is 23. It follows the
     * same guards and PKCS15 selection as the two handlers above.
     */
    private void Button_2_3_PKCSKilitCozActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_2_3_PKCSKilitCoz.getText());
        CommonGUIParameters.changePIN = false;
        CommonGUIParameters.changePUK = false;        
        commonParam.currentState = 23;
        commonParam.setBaslik_str(commonParam.languages.getString("PINManagement") 
                    + "/" + commonParam.languages.getString("UnblockPIN"));

        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        DFHeader pkcs= new DFHeader();
        pkcs.FID=AKiSFunctions.AKS_getFID(CardReaderList.readers.get(commonParam.selectedReaderIndex).card,AKiSFunctions.PKCS15_AID);
        commonParam.getInstance().setSelectedApplication(pkcs); 

        PanelChangePin pcp = new PanelChangePin(mainPanel);
        this.mainPanel.showChangePin(pcp);
        this.mainPanel.acKapatPencere(true);
    }

    /**
     * Shows the content of the file selected in the file viewer. The outer test for index -1 runs
     * before the guards. An unknown card version resets to the default view through code 1, the
     * same way the file structure handler does.
     */
    private void Button_6_2_readFileActionPerformed(java.awt.event.ActionEvent evt) {

        commonParam.logger.finest(Button_6_2_readFile.getText());
        commonParam.currentState = 62;
        commonParam.setBaslik_str(commonParam.languages.getString("FileManagement") 
                    + "/" + commonParam.languages.getString("ReadFile"));

        String iletisim[] = null;
        if (commonParam.selectedReaderIndex != -1) {
            if (CardReaderList.readers.size() < 1) {
                String str = commonParam.languages.getString("M_NoReader");
                commonParam.getInstance().showWarningMessage(str);
                return;
            }
            if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
                String str = commonParam.languages.getString("M_SelectCard");
                commonParam.getInstance().showWarningMessage(str);
                return;
            }
            if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
                String str = commonParam.languages.getString("M_UnkownCard");
                commonParam.getInstance().showWarningMessage(str);
                commonParam.currentState=1;
                
             
                setCurrentState();
                
                return;
            }

            // With no file selected, the code falls back to 61 (the file structure state) and a
            // warning asks for a file. The DF features view is shown only when commonParam.R_DF is
            // false. With a file selected, mainPanel shows the read-file view.
            if (commonParam.selectedFile == null) {

                commonParam.currentState = 61;
                String str = commonParam.languages.getString("M_SelectFile");
                commonParam.getInstance().showWarningMessage(str);
                  if (!commonParam.R_DF) {
                mainPanel.showDFFeatures();
            }
            } else {            
                mainPanel.showReadFile();
                mainPanel.acKapatPencere(true);
            
            }
        } else {
            commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
        }

    }

    /**
     * Deletes every object on the card through PKCS11Functions.kartSil, with state code 32. It
     * needs a selected reader, the usual guards, a non-empty objectList, a logged-in card and a
     * confirmation. Unlike single-object delete, a missing login here is only a warning. The title
     * uses the same DeleteObject key as the single delete.
     */
    private void Button_4_2_KartSilActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_4_2_KartSil.getText());
        commonParam.currentState = 32;
        
        commonParam.setBaslik_str(commonParam.languages.getString("ObjectManagement") 
                    + "/" + commonParam.languages.getString("DeleteObject"));

        if (commonParam.selectedReaderIndex != -1) {
            if (CardReaderList.readers.size() < 1) {
                String str = commonParam.languages.getString("M_NoReader");
                commonParam.getInstance().showWarningMessage(str);
                return;
            }
            if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
                String str = commonParam.languages.getString("M_SelectCard");
                commonParam.getInstance().showWarningMessage(str);
                return;
            }
            if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
                String str = commonParam.languages.getString("M_UnkownCard");
                commonParam.getInstance().showWarningMessage(str);
                return;
            }

            if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.objectList.size() == 0) {
                commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_EmptyCard"));

                return;
            }
            if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin == false) {//OTURUM ACILMAMIS
                commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_NotLoggedIn"));
                return;
            } else {int sileyimmi = commonParam.showConfirmationDialog(commonParam.languages.getString("M_WanttoDeleteObjects"));
                if (sileyimmi == 0) {
                    // On success the reader is refreshed and isLogin is then forced to true,
                    // exactly as after a single-object delete. On failure only an error message is
                    // shown.
                    if (PKCS11Functions.kartSil(commonParam.selectedReaderIndex)) {
                        commonParam.getInstance().showInfoMessage(commonParam.languages.getString("M_ObjectsDeleted"));
                        mainPanel.refreshReader(commonParam.selectedReaderIndex);
                        CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin = true;
                    } else {
                        commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_ObjectsNotDeleted"));
                    }

                }

            }

        } else {
            commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCard"));
        }

    }

    /**
     * Header handler for the object section. It uses the same reset and toggle pattern, with
     * Layer_Buttons4 as the sub-button pane.
     */
    private void Button4_NesneIslemleriActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button4_NesneIslemleri.getText());
        commonParam.currentState = 0;
        setCurrentState();
        commonParam.selectedApplication=null;
        commonParam.selectedFile=null;
        commonParam.selectedKey=null;
        commonParam.setSelectedApplication(null);
        commonParam.setBaslik_str(commonParam.languages.getString("ObjectManagement"));
        if (!jpane4) {
            if (jpane1) {
                Layer_Slider2.setBounds(0, 25, 162, 350);
                Layer_Buttons1.setVisible(false);
                Layer_Slider1.setBackground(koyuMavi);
                jpane1 = false;
            }
            if (jpane2) {
                Layer_Slider3.setBounds(0, 25, 162, 350);
                Layer_Buttons2.setVisible(false);
                Layer_Slider2.setBackground(koyuMavi);
                jpane2 = false;
            }
            if (jpane3) {
                Layer_Slider4.setBounds(0, 25, 162, 350);
                Layer_Buttons3.setVisible(false);
                Layer_Slider3.setBackground(koyuMavi);
                jpane3 = false;
            }


            if (jpane5) {
                Layer_Slider6.setBounds(0, 25, 162, 350);
                Layer_Buttons5.setVisible(false);
                Layer_Slider5.setBackground(koyuMavi);
                jpane5 = false;
            }
            if (jpane6) {
                Layer_Buttons6.setVisible(false);
                Layer_Slider6.setBackground(koyuMavi);
                jpane6 = false;
            }
            // Opening moves Layer_Slider5 to y 80. Layer_Buttons4 starts at y 30 and is 50 high,
            // with two 20-pixel buttons ending at y 70.
            Layer_Slider5.setBounds(0, 80, 162, 350);
            Layer_Buttons4.setVisible(true);
            Layer_Slider4.setBackground(acikMavi);
            jpane4 = true;

        } else {
            Layer_Slider5.setBounds(0, 25, 162, 350);
            Layer_Buttons4.setVisible(false);
            Layer_Slider4.setBackground(koyuMavi);
            jpane4 = false;

        }
    }

    /**
     * Exports the selected certificate object to a file, with state code 42. It has two modes
     * chosen by commonParam.isStatus44. When false, it asks for a path through DialogFileChooser
     * and reports results in dialogs. When true, it is being driven by the system upload handler
     * through doClick, and writes silently to a fixed file in the temp directory with no title
     * change and no messages.
     */
    private void Button_3_2_disariAktarActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_3_2_disariAktar.getText());
        commonParam.currentState = 42;
        if (!commonParam.L_CV) {
        mainPanel.showCardViewer();
        }
        // In silent mode the title is left as the upload handler set it, so that title stays
        // visible.
        if (commonParam.isStatus44 == false) {
            commonParam.getInstance().setBaslik_str(commonParam.languages.getString("CertificateManagement") 
                    + "/" + commonParam.languages.getString("Export"));
        }

        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.objectList.size() == 0) {
            commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_EmptyCard"));
            return;
        }

        if (commonParam.selectedCardObject != null) {
            try {

                if (commonParam.selectedCardObject.type != PKCS11Constants.CKO_CERTIFICATE) {
                    commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));

                } else {
                    FileOutputStream out = null;
                    // The suggested file name is the object's label plus ".cer". For example, a
                    // label "Sign" suggests "Sign.cer".
                    String label = commonParam.selectedCardObject.label + ".cer";
                    String disaridakaydetme = null;
                    if (commonParam.isStatus44 == false) {
                        DialogFileChooser fileChooser = new DialogFileChooser(mainPanel.mainFrame, true, label);
                        disaridakaydetme = fileChooser.getDirectoryPath();

                    } else {
                        // The fixed silent-mode path is the temp directory plus "\Sertifika.cer".
                        // The upload handler builds the same path and passes it to its helper
                        // program, so the two strings must stay identical.
                        disaridakaydetme = System.getProperty(tmpDir) + "\\Sertifika.cer";
                    }
                    // The object's raw value bytes are written as is. On success the info message
                    // names the chosen path only in interactive mode.
                    try {
                        out = new FileOutputStream(disaridakaydetme);
                        PrintStream print = new PrintStream(out);
                        byte[] certValue = PKCS11Functions.getObjectValue(commonParam.selectedCardObject);
                        print.write(certValue);
                        print.close();
                    } catch (Exception e) {
                        if (out != null) {
                            out.close();
                        }
                        if (commonParam.isStatus44 == false) {
                            if (disaridakaydetme != null) {
                                commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_NotExported") + ": " + e.getMessage());
                            }
                        }
                        return;
                    }
                    if (commonParam.isStatus44 == false) {
                        commonParam.getInstance().showInfoMessage(commonParam.languages.getString("CreatedFile") + disaridakaydetme);
                    }
                    return;
                }
            } catch (Exception ex) {
                if (commonParam.isStatus44 == false) {
                    commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_NotExported"));
                }
                return;
            }

        } else {
            if (commonParam.isStatus44 == false) {
                commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
            }
            return;
        }


    }

    /**
     * Makes the selected certificate the card's default, with state code 43. After the usual
     * guards it also needs a non-empty objectList and a logged-in card, then a selected object of
     * type CKO_CERTIFICATE.
     */
    private void Button_3_3_varsayılanActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_3_3_varsayılan.getText());
        commonParam.currentState = 43;
        if (!commonParam.L_CV) {
        mainPanel.showCardViewer();
        }
        commonParam.getInstance().setBaslik_str(commonParam.languages.getString("CertificateManagement") 
                + "/" + commonParam.languages.getString("SetDefault"));

        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }

        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.objectList.size() == 0) {
            commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_EmptyCard"));
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.isLogin == false) {//OTURUM ACILMAMIS

            commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_NotLoggedIn"));
            return;
        }


        if (commonParam.selectedCardObject != null) {

            if (commonParam.selectedCardObject.type != PKCS11Constants.CKO_CERTIFICATE) {
                commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
                return;

            } else {


                // The certificate label is converted with Conversions into a hex string and then
                // into bytes, and those bytes identify the certificate to
                // AKS_PKCS15_setDefaultCertificate on the selected card.
                boolean sonuc = false;
                String certlabel = commonParam.selectedCardObject.label;
                certlabel = Conversions.asciiStringtoHexString(certlabel);
                byte[] byte_certificate_label = Conversions.hexStringtohexByte(certlabel);
                sonuc = AKiSFunctions.AKS_PKCS15_setDefaultCertificate(
                        CardReaderList.readers.get(commonParam.selectedReaderIndex).card, byte_certificate_label);
                // Only after the card accepts the change is the default also recorded on the
                // in-memory card object and the card viewer redrawn, so the view shows the new
                // default.
                if (sonuc) {
                    CardReaderList.readers.get(commonParam.selectedReaderIndex).card.setVarsayilanSertifika(commonParam.selectedCardObject);
                    mainPanel.showCardViewer();
                    commonParam.getInstance().showInfoMessage(commonParam.languages.getString("M_BecomeDefault"));
                } else {
                    commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_NotDefault"));
                }
                return;
            }
        } else {
            commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
            return;
        }




    }

    /**
     * Installs the selected certificate into the operating system through a helper program, with
     * state code 44. isStatus44 is cleared on entry. When the object is a certificate, the flag is
     * set, the export button is clicked to write the certificate silently, and then the helper is
     * run on that file and its exit code is mapped to a message.
     */
    private void Button_3_4_sistemeYukleActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_3_4_sistemeYukle.getText());
        commonParam.currentState = 44;
        commonParam.isStatus44 = false;
        if (!commonParam.L_CV) {
        mainPanel.showCardViewer();
        }
        commonParam.getInstance().setBaslik_str(commonParam.languages.getString("CertificateManagement") 
                + "/" + commonParam.languages.getString("UploadtoSystem"));

        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }

        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.objectList.size() == 0) {
            commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_EmptyCard"));
            return;
        }


        if (commonParam.selectedCardObject != null) {
            if (commonParam.selectedCardObject.type == PKCS11Constants.CKO_CERTIFICATE) {
                try {
                    // doClick runs the export handler synchronously, so the file exists before the
                    // helper starts. That handler sets the state code to 42, so it is put back to
                    // 44 right after.
                    commonParam.isStatus44 = true;
                    Button_3_2_disariAktar.doClick(1);
                    commonParam.currentState = 44;

                    // The helper reads the file the silent export wrote. It is launched from the
                    // working directory named by user.dir.
                    String certPath = System.getProperty(tmpDir) + "\\Sertifika.cer";
                    String CVPpath = System.getProperty(userDir) + "\\SertifikaYukleyici.exe";
                    String certTitle = commonParam.selectedCardObject.label;
                    // The array form of exec passes each element as a separate argument without a
                    // shell. Only the certificate label goes through quoteCommandArgument, so
                    // quotes inside it reach the helper as literal characters.
                    String[] command = {CVPpath, certPath, quoteCommandArgument(String.valueOf(certTitle))};
                    Runtime r = Runtime.getRuntime();
                    Process p = r.exec(command);
                    try {
                        // The handler blocks until the helper exits. If interrupted, it clears
                        // isStatus44, warns and returns before reading the exit value.
                        p.waitFor();
                    } catch (InterruptedException ex) {
                        commonParam.isStatus44 = false;
                        commonParam.getInstance().showWarningMessage(ex.toString());
                        commonParam.logger.log(Level.SEVERE, ex.toString());
                        return;
                    }
                    // Exit codes 0 to 4 map to the outcomes listed in the comment below. Any other
                    // value falls through the switch and shows nothing.
                    int exitVal = p.exitValue();
                    // exit 0= yüklendi 1= Sertifika parametresi girilmemiş 2=Sertifika objesi alınamamış, 3= dosya okuma açma hatası
                    //4= Dosya okunamadı
                    switch (exitVal) {
                        case 0:
                            commonParam.getInstance().showInfoMessage(commonParam.languages.getString("CertificateUploaded"));
                            break;
                        case 1:
                            commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_CertUpMissingParam"));
                            commonParam.logger.log(Level.SEVERE, commonParam.languages.getString("M_CertUpMissingParam"));
                            break;
                        case 2:
                            commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_CertUpNullParam"));
                            commonParam.logger.log(Level.SEVERE, commonParam.languages.getString("M_CertUpNullParam"));
                            break;
                        case 3:
                            commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_CertUpFileNotOpen"));
                            commonParam.logger.log(Level.SEVERE, commonParam.languages.getString("M_CertUpFileNotOpen"));
                            break;
                        case 4:
                            commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_CertUpFileNotRead"));
                            commonParam.logger.log(Level.SEVERE, commonParam.languages.getString("M_CertUpFileNotRead"));
                            break;

                    }


                } catch (IOException ex) {
                    commonParam.logger.log(Level.SEVERE, ex.toString());
                }

            } else {
                commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
            }
        } else {
            commonParam.getInstance().showWarningMessage(commonParam.languages.getString("M_SelectCertificate"));
        }
        // Reached on every path except an interrupted wait, which clears the flag itself. The flag
        // is reset so later export clicks use the interactive mode again.
        commonParam.isStatus44 = false;
        return;
    }

    /**
     * Adds a backslash before each double quote and doubles any run of backslashes directly before
     * it. backslashes counts the current run and is reset by any other character. For example a"b
     * becomes a\"b, and a\"b (a, one backslash, quote, b) becomes a, three backslashes, quote, b.
     * Backslashes not followed by a quote and the ends of the string are left as they are, and the
     * result is not wrapped in quotes.
     */
    private static String quoteCommandArgument(String value) {
        StringBuilder sb = new StringBuilder();
        int backslashes = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                backslashes++;
            } else if (c == '"') {
                for (int j = 0; j < backslashes + 1; j++) {
                    sb.append('\\');
                }
                backslashes = 0;
            } else {
                backslashes = 0;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Runs the PFX loader program, with state code 45, after the reader guards. The version check
     * comes before the token check here. While the program runs the main frame is locked. On exit
     * code 0 the card's session is closed and the reader is refreshed so the card is read again.
     * Any other exit code, or a failure to start, shows the M_PFXLoadernotOpen error.
     */
    private void Button_3_5_PfxYukleActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_3_5_PfxYukle.getText());
        commonParam.currentState = 45;
        if (!commonParam.L_CV) {
        mainPanel.showCardViewer();
        }
        commonParam.getInstance().setBaslik_str(commonParam.languages.getString("CertificateManagement") 
                + "/" + commonParam.languages.getString("UploadPFX"));
        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }

        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.Unknown) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        // The program path is built from user.dir plus a folder and file name and wrapped in
        // quotes because the folder name contains a space. It is then appended to "cmd /c".
        try {
            // sertifika açıcak

            String CVPpath = "\"" + System.getProperty(userDir) + "\\PFX Yukleyici" + "\\PFX_Okuyucu.exe" + "\"";
            Runtime r = Runtime.getRuntime();
            Process p = r.exec("cmd /c" + CVPpath);
            // The main frame stays locked while waitFor blocks. It is unlocked only after a normal
            // wait, before the exit code is read.
            commonParam.lockMainFrame(true);
            try {

                p.waitFor();
            } catch (Exception ex) {
                commonParam.logger.log(Level.SEVERE, ex.toString());
                commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_PFXLoadernotOpen") + " \n" + ex);
                return;
            }
            commonParam.lockMainFrame(false);
            int exit = p.exitValue();
            if (exit != 0) {
                commonParam.logger.log(Level.SEVERE, commonParam.languages.getString("M_PFXLoadernotOpen"));
                commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_PFXLoadernotOpen"));
            } else {
                // Closing the session before refreshReader makes the refresh start without the
                // previous session, so objects added by the PFX loader can be listed.
                PKCS11Functions.closeSession(commonParam.selectedReaderIndex);
                mainPanel.refreshReader(commonParam.selectedReaderIndex);

            }
        } catch (IOException ex) {

            commonParam.logger.log(Level.SEVERE, ex.toString());
            commonParam.getInstance().showErrorMessage(commonParam.languages.getString("M_PFXLoadernotOpen"));
            return;
        }

    }

    /**
     * Shows the AkiaInfo view with state code 13. There are no reader guards, and setCurrentState
     * has no case for 13, so a replay of this state does nothing.
     */
    private void Button_1_3_akiaBilgisiActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_1_3_akiaBilgisi.getText());
        commonParam.currentState = 13;
        
        commonParam.setBaslik_str(commonParam.languages.getString("Common") 
        + "/" + commonParam.languages.getString("AkiaInfo"));
        if (!commonParam.L_CV) {
        mainPanel.showCardViewer();
        }
        mainPanel.showAkiaInfo();
        mainPanel.acKapatPencere(true);
    }

    /**
     * Collects eight card properties into a string array for PanelCardFeatures, with state code
     * 12. The title is set only after the guards pass, unlike most handlers, which set it first.
     */
    private void Button_1_2_kartozellikleriActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_1_2_kartozellikleri.getText());
        commonParam.currentState = 12;
      

        if (CardReaderList.readers.size() < 1) {
            String str = commonParam.languages.getString("M_NoReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if ((commonParam.selectedReaderIndex < 0) || (CardReaderList.readers.get(commonParam.selectedReaderIndex) == null)) {
            String str = commonParam.languages.getString("M_SelectCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        if (!CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
            String str = commonParam.languages.getString("M_NoCardInReader");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
        // This version check uses equals where the other handlers use ==. For enum constants the
        // two give the same result.
        if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion().equals(AkisCard.OSVersion.Unknown)) {
            String str = commonParam.languages.getString("M_UnkownCard");
            commonParam.getInstance().showWarningMessage(str);
            return;
        }
         commonParam.setBaslik_str(commonParam.languages.getString("Common") 
        + "/" + commonParam.languages.getString("CardFeatures"));
        
        AkisCard.OSVersion ver = null;
        String serial_str = null, version_str = null, phase_str = null, toplamHafiza_str = null;
        String bosHafiza_str = null, enBuyukPin_str = null, enKucukPin_str = null, uretici_str = null;
        // Repeats the reader, token and card checks so a missing card object yields " - " for
        // every entry instead of an exception.
        if (CardReaderList.readers.size() > 0
                && CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()
                && CardReaderList.readers.get(commonParam.selectedReaderIndex).card != null) {
            try {
                serial_str = CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getSerial();
            } catch (CardException ex) {
                 commonParam.logger.log(Level.SEVERE, ex.toString());
            }
            // A CardException while reading the serial is only logged, and the serial then shows
            // as " - ".
            if (serial_str == null) {
                serial_str = " - ";
            }
            // A null or Unknown version shows the localized Unknown text while a token is present
            // and " - " otherwise. A known version shows its enum name.
            ver = CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion();
            if (ver == null || ver == AkisCard.OSVersion.Unknown) {
                if (CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent()) {
                    version_str = commonParam.languages.getString("Unknown");
                } else {
                    version_str = " - ";
                }
            } else {
                version_str = ver.toString();
            }
            phase_str = CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getPhase();
            bosHafiza_str = String.valueOf(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.ulFreePublicMemory);
            if (bosHafiza_str == null) {
                bosHafiza_str = " - ";
            }
            toplamHafiza_str = String.valueOf(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.ulTotalPublicMemory);
            if (toplamHafiza_str == null) {
                toplamHafiza_str = " - ";
            }
            enBuyukPin_str = String.valueOf(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.ulMaxPinLen);
            if (enBuyukPin_str == null) {
                enBuyukPin_str = " - ";
            }
            enKucukPin_str = String.valueOf(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.ulMinPinLen);
            if (enKucukPin_str == null) {
                enKucukPin_str = " - ";
            }
           
            // The manufacturer ID is cut at the first NUL character. For example "ABC" followed by
            // two NULs becomes "ABC", and an ID starting with NUL becomes an empty string. A null
            // ID shows as " - ".
            if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.manufacturerID != null) {
                uretici_str = (String.valueOf(CardReaderList.readers.get(commonParam.selectedReaderIndex).card.manufacturerID));
               
            }
            if (uretici_str != null) {
               
                char[] uretici_char = uretici_str.toCharArray();
                for (int i = 0; i < uretici_char.length; i++) {
                    if (uretici_char[i] == 0x00) {
                        uretici_str = uretici_str.substring(0, i);
                        break;
                    }
                }

            } else {
                uretici_str = " - ";

            }

        } else {
            serial_str = " - ";
            version_str = " - ";
            phase_str = " - ";
            toplamHafiza_str = " - ";
            bosHafiza_str = " - ";
            enBuyukPin_str = " - ";
            enKucukPin_str = " - ";
            uretici_str = " - ";

        }
        // PanelCardFeatures receives the values by position: serial, version, phase, total memory,
        // free memory, maximum PIN length, minimum PIN length, manufacturer. Changing this order
        // changes which label shows which value.
        String[] labelList = new String[8];
        labelList[0] = serial_str;
        labelList[1] = version_str;
        labelList[2] = phase_str;
        labelList[3] = toplamHafiza_str;
        labelList[4] = bosHafiza_str;
        labelList[5] = enBuyukPin_str;
        labelList[6] = enKucukPin_str;
        labelList[7] = uretici_str;


        PanelCardFeatures pcf = new PanelCardFeatures(labelList);
        if (!commonParam.L_CV) {
        mainPanel.showCardViewer();
        }
        mainPanel.showCardFeatures(pcf);
        mainPanel.acKapatPencere(true);
    }

    /**
     * Shows the card information view with state code 11. It calls the section-one header handler
     * twice. Each call toggles section one, so the section ends open if it was open and closed if
     * it was closed. Each call also resets the selections and runs setDefaultState, which sets the
     * state code back to 0.
     */
    private void Button_1_1_kartListesiActionPerformed(java.awt.event.ActionEvent evt) {
        commonParam.logger.finest(Button_1_1_kartListesi.getText());
        commonParam.currentState = 11;
        Button1_KartlarActionPerformed(evt);
        Button1_KartlarActionPerformed(evt);
       commonParam.setBaslik_str(commonParam.languages.getString("Common") 
        + "/" +    commonParam.languages.getString("CardInfo"));
        if (!commonParam.L_CV) {
        mainPanel.showCardViewer();
        }
        mainPanel.showRigthBrief();
        mainPanel.acKapatPencere(true);

    }

    // Re-runs the menu action that belongs to the current state code
    public void setCurrentState() {
       
        // Codes 0 and 1 both restore the default view. Every other listed code replays its button
        // with doClick(2), which fires the listener synchronously with a 2 ms press. Codes without
        // a case, such as 13, do nothing. Header handlers avoid loops because they always set 0
        // before calling here, and the section-five header, whose case clicks itself, never calls
        // here.
        switch (commonParam.currentState) {
            case 0:
                setDefaultState();
            break;
            case 1:
                setDefaultState();
            break;
            case 5:
                Button5_Uygulamalar.doClick(2);
            break;
            case 11:
                Button_1_1_kartListesi.doClick(2);
            break;
            case 12:
                Button_1_2_kartozellikleri.doClick(2);
            break;
            case 21:
                Button_2_1_PKCSChangePin.doClick(2);
            break;
            case 22:
                Button_2_2_PKCSChangePuk.doClick(2);
            break;
            case 23:
                Button_2_3_PKCSKilitCoz.doClick(2);
            break;
            case 31:
                Button_4_1_NesneSil.doClick(2);
            break;
            case 32:
                Button_4_2_KartSil.doClick(2);
            break;
            case 41:
                Button_3_1_showCertificates.doClick(2);
            break;
            case 42:
                Button_3_2_disariAktar.doClick(2);
            break;
            case 43:
                Button_3_3_varsayılan.doClick(2);
            break;
            case 44:
                Button_3_4_sistemeYukle.doClick(2);
            break;
            case 45:
                Button_3_5_PfxYukle.doClick(2);
            break;
            case 51:
                Button_5_1_ChangePin.doClick(2);
            break;
            case 52:
                Button_5_2_KilitCoz.doClick(2);
            break;
            case 53:
                Button_5_3_ChangePuk.doClick(2);
            break;
            case 61:
                Button_6_1_viewFiles.doClick(2);
            break;
            case 62:
                Button_6_2_readFile.doClick(2);
            break;
            default:
            break;
        }
    }

    public void setVersionButton() throws CardException {
        if ((commonParam.selectedReaderIndex != -1)
                && (CardReaderList.readers.size() > 0)
                && (CardReaderList.readers.get(commonParam.selectedReaderIndex).isTokenPresent())) {
            if (CardReaderList.readers.get(commonParam.selectedReaderIndex).card.getVersion() == AkisCard.OSVersion.AKIS_V10i) {
            }
            return;
        }
    }

    /**
     * Observer callback. The Observable and the argument are ignored, and the action depends only
     * on commonParam.changedObjectName. The names are distinct strings, so at most one branch runs
     * per notification.
     */
    public void update(Observable o, Object arg) {
        // "lockLeftMenu" disables the top slider and every button and repaints. The constructor
        // triggers this state through CommonGUIParameters.lockLeftMenu.
        if (commonParam.changedObjectName.equals("lockLeftMenu")) {
            Layer_Slider1.setEnabled(false);
            lockButtons();
            this.repaint();
        }
        // "unlockLeftMenu" re-enables the menu. unLockButtons then reapplies the role and platform
        // restrictions, so hidden or disabled entries stay that way.
        if (commonParam.changedObjectName.equals("unlockLeftMenu")) {            
            Layer_Slider1.setEnabled(true);
            unLockButtons();          
            this.repaint();
        }
        if (commonParam.changedObjectName.equals("version_str")) {
            try {
                // A CardException from reading the card version is logged and not shown to the
                // user.
                setVersionButton();
            } catch (CardException ex) {
                commonParam.logger.log(Level.SEVERE, ex.toString());
            }
        }
        // "currentState" replays the action for the stored code. For action codes such as 44 or 31
        // this runs the whole handler again, including its dialogs and card operations.
        if (commonParam.changedObjectName.equals("currentState")) {      

            setCurrentState();
            
        }
        if (commonParam.changedObjectName.equals("HexorAscii")) {      

            // When isNewFiletoView is false, the open read-file panel (mainPanel.prf) switches its
            // text between hex and ASCII with reverseText. When it is true, the read-file view is
            // built again with showReadFile.
            if(!commonParam.isNewFiletoView)
                this.mainPanel.prf.reverseText();
            else
                this.mainPanel.showReadFile();
            
        }

    }
    /**
     * Components created in initComponents and referenced by the handlers, by lockButtons and
     * unLockButtons, and by setCurrentState for doClick replays.
     */
    private javax.swing.JButton Button1_Kartlar;
    private javax.swing.JButton Button2_PinYonetimi;
    private javax.swing.JButton Button3_SertifikaIslemleri;
    private javax.swing.JButton Button4_NesneIslemleri;
    private javax.swing.JButton Button5_Uygulamalar;
    private javax.swing.JButton Button6_FileViewer;
    private javax.swing.JButton Button_1_1_kartListesi;
    private javax.swing.JButton Button_1_2_kartozellikleri;
    private javax.swing.JButton Button_1_3_akiaBilgisi;
    private javax.swing.JButton Button_2_1_PKCSChangePin;
    private javax.swing.JButton Button_2_2_PKCSChangePuk;
    private javax.swing.JButton Button_2_3_PKCSKilitCoz;
   
    private javax.swing.JButton Button_3_1_showCertificates;
    private javax.swing.JButton Button_3_2_disariAktar;
    private javax.swing.JButton Button_3_3_varsayılan;
    private javax.swing.JButton Button_3_4_sistemeYukle;
    private javax.swing.JButton Button_3_5_PfxYukle;
    private javax.swing.JButton Button_4_1_NesneSil;
    private javax.swing.JButton Button_4_2_KartSil;
    private javax.swing.JButton Button_5_1_ChangePin;
    private javax.swing.JButton Button_5_2_KilitCoz;
    private javax.swing.JButton Button_5_3_ChangePuk;
    private javax.swing.JButton Button_6_1_viewFiles;
    private javax.swing.JButton Button_6_2_readFile;
    private javax.swing.JLayeredPane Layer_Buttons1;
    private javax.swing.JLayeredPane Layer_Buttons2;
    private javax.swing.JLayeredPane Layer_Buttons3;
    private javax.swing.JLayeredPane Layer_Buttons4;
    private javax.swing.JLayeredPane Layer_Buttons5;
    private javax.swing.JLayeredPane Layer_Buttons6;
    private javax.swing.JLayeredPane Layer_Slider1;
    private javax.swing.JLayeredPane Layer_Slider2;
    private javax.swing.JLayeredPane Layer_Slider3;
    private javax.swing.JLayeredPane Layer_Slider4;
    private javax.swing.JLayeredPane Layer_Slider5;
    private javax.swing.JLayeredPane Layer_Slider6;
    private javax.swing.ButtonGroup buttonGroup1, buttonGroup2, buttonGroup3;
    
}
