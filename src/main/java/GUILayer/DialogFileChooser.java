/*
 * Asks the user for a save path in a dialog that wraps a save-mode JFileChooser, and keeps the
 * chosen file's absolute path. The constructor shows the dialog itself, so with modal true it
 * returns only once the chooser is approved or cancelled, and the caller then reads
 * getDirectoryPath.
 */
package GUILayer;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Asks where to save a file, proposing fileName. getDirectoryPath() is the full path of the file
 * to write, null when cancelled.
 */
public class DialogFileChooser extends javax.swing.JDialog {

    public JFileChooser fileChooser;
    private String directoryPath;

    public DialogFileChooser(java.awt.Frame parent, boolean modal, String fileName) {
        super(parent, modal);
        setTitle(CommonGUIParameters.languages.getString("Export"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        fileChooser = new JFileChooser();
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), fileName));
        // Approve and cancel both close the dialog, but only approve records a path, so a cancel
        // leaves directoryPath null.
        fileChooser.addActionListener(evt -> {
            if (JFileChooser.APPROVE_SELECTION.equals(evt.getActionCommand())) {
                directoryPath = fileChooser.getSelectedFile().getAbsolutePath();
            }
            dispose();
        });
        getContentPane().add(fileChooser);
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    public String getDirectoryPath() {
        return directoryPath;
    }
}
