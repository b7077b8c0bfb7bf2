import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.DefaultHighlighter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A panel to show all warriors and the dialog to create, view, edit and delete
 * a warrior.
 */
class WarriorDialog extends Dialog implements ActionListener, TreeSelectionListener, FocusListener, KeyListener {

    /**
     * Last newWarriorNode textarea content after the use of this node.
     */
    private String newCodeBackup;

    /**
     * Separator between user name and warrior name in list entries.
     */
    private final String separator = "@";
    /**
     * Label of the tree node used to create a new warrior.
     */
    private final String newWarriorString = "New warrior";
    // warrior panel
    /**
     * List: shows all current warriors.
     */
    private JTree tree = null;
    /**
     * Scroll bars for the list.
     */
    private JScrollPane treeView = null;
    /**
     * The new TreeMode for tree.
     */
    private DefaultTreeModel treeModel = null;
    /**
     * The new TreeNode for tree.
     */
    private DefaultMutableTreeNode root = null;
    /**
     * Include the "create new warrior" button as a treeNode.
     */
    private DefaultMutableTreeNode createNewWarriorNode = null;
    /**
     * Update list of warriors button.
     */
    private RoundButton updateButton = null;
    /**
     * Shows the current selected warriorsname.
     */
    private JLabel warriorNameLabel = null;
    /**
     * Scrollbars for editor textarea.
     */
    private JScrollPane editorView = null;
    /**
     * For the source code of the selected warrior.
     */
    private JTextArea editor = null;
    /**
     * Editor highlighter: sets a highlight to the selected line.
     */
    private LineHighlighter hl = null;
    /**
     * Notifies the user when some event occurs.
     */
    private JLabel titleLabel = null;
    /**
     * Additional message informs the user when some event occurs
     */
    private JLabel messageLabel = null;
    /**
     * Save current warrior.
     */
    private RoundButton saveButton = null;
    /**
     * Deletes a selected warrior.
     */
    private RoundButton deleteButton = null;
    /**
     * Open local file dialog from file system to manually edit a warrior.
     */
    private RoundButton openButton = null;
    /**
     * Opens the simulation dialog for the selected warrior.
     */
    private RoundButton fightButton = null;
    /**
     * To main menu.
     */
    private RoundButton back = null;

    /**
     * Builds the <code>Dialog</code>.
     */
    public WarriorDialog(Automat parent) {
        super(parent);
        setLayout(null);
        setPreferredSize(new Dimension(800, 600));

        JPanel warriorPanel = new JPanel();
        warriorPanel.setLayout(null);
        warriorPanel.setBackground(new Color(0, 0, 0));
        warriorPanel.setBounds(0, 0, 800, 600);
        add(warriorPanel);

        createNewWarriorNode = new DefaultMutableTreeNode(newWarriorString);
        root = new DefaultMutableTreeNode("All users/warriors");
        root.add(createNewWarriorNode);
        treeModel = new DefaultTreeModel(root);

        tree = new JTree(treeModel);
        tree.setBackground(new Color(0, 0, 0));
        tree.setForeground(new Color(255, 255, 255));
        tree.setRootVisible(false);
        tree.setSelectionRow(0);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);

        DefaultTreeCellRenderer dtcr = (DefaultTreeCellRenderer) tree.getCellRenderer();
        dtcr.setBackground(new Color(0, 0, 0)); // background of selected row
        dtcr.setBackgroundNonSelectionColor(new Color(0, 0, 0)); // background of not-selected rows
        dtcr.setBackgroundSelectionColor(new Color(0, 0, 0)); // background of selected row
        dtcr.setBorderSelectionColor(new Color(0, 0, 0));
        dtcr.setTextNonSelectionColor(new Color(255, 255, 255)); // text of not-selected rows
        dtcr.setTextSelectionColor(new Color(145, 255, 0)); // text of selected row
        tree.setCellRenderer(dtcr);

        treeView = new JScrollPane(tree);
        treeView.setBounds(20, 20, 150, 450);
        warriorPanel.add(treeView);

        updateButton = new RoundButton("Update");
        updateButton.setColor(new Color(145, 255, 0));
        updateButton.addActionListener(this);
        updateButton.setBounds(610, 517, 150, 35);
        warriorPanel.add(updateButton);

        warriorNameLabel = new JLabel("Warrior: No warrior selected.");
        warriorNameLabel.setBounds(180 + 10, 20, 450, 50);
        warriorNameLabel.setForeground(new Color(255, 255, 255));
        warriorPanel.add(warriorNameLabel);

        // editor
        editor = new JTextArea();
        editor.setBackground(new Color(0, 0, 0));
        editor.setForeground(new Color(255, 255, 255));
        editor.setCaretColor(new Color(255, 255, 255));
        editor.setTabSize(5);

        hl = new LineHighlighter();
        hl.setHighlight(Integer.MAX_VALUE);
        editor.setHighlighter(hl);
        editor.addFocusListener(this);
        editor.addKeyListener(this);

        editorView = new JScrollPane(editor);
        editorView.setBounds(180 + 10, 20 + 50, 450, 400);
        warriorPanel.add(editorView);

        titleLabel = new JLabel("");
        titleLabel.setBounds(180 + 10, 460 + 20, 450, 26);
        titleLabel.setForeground(new Color(255, 255, 255));
        warriorPanel.add(titleLabel);
        messageLabel = new JLabel("");
        messageLabel.setBounds(180 + 10, 460 + 50, 450, 30);
        messageLabel.setForeground(new Color(255, 255, 255));
        warriorPanel.add(messageLabel);

        saveButton = new RoundButton("Save");
        saveButton.setColor(new Color(145, 255, 0));
        saveButton.setBounds(660, 96, 100, 35);
        saveButton.addActionListener(this);
        warriorPanel.add(saveButton);

        deleteButton = new RoundButton("Delete");
        deleteButton.setColor(new Color(145, 255, 0));
        deleteButton.setBounds(660, 96 + 52, 100, 35);
        deleteButton.addActionListener(this);
        warriorPanel.add(deleteButton);

        openButton = new RoundButton("Open ...");
        openButton.setColor(new Color(145, 255, 0));
        openButton.setBounds(660, 250, 100, 35);
        openButton.addActionListener(this);
        warriorPanel.add(openButton);

        fightButton = new RoundButton("Fight!");
        fightButton.setColor(new Color(145, 255, 0));
        fightButton.setBounds(660, 200, 100, 35);
        fightButton.addActionListener(this);
        warriorPanel.add(fightButton);

        back = new RoundButton("Back");
        back.setColor(new Color(145, 255, 0));
        back.addActionListener(this);
        back.setBounds(20, 517, 150, 35);
        warriorPanel.add(back);

        update();
        tree.setSelectionRow(0); //select the "new warrior" node as default.
    }

    // controller part of tree, editor, editedWarriorNameLabel
    @Override
    public void valueChanged(TreeSelectionEvent te) {
        inform(null);
        hl.setHighlight(Integer.MAX_VALUE);
        TreePath pathNew = te.getNewLeadSelectionPath();
        TreePath pathOld = te.getOldLeadSelectionPath();

        if (pathNew == null) {
            editor.setEditable(false);
            editor.setText("");
            return;
        }

        // Backup the editor text, if the new warrior node was on focus.
        if (pathOld != null && pathOld.getPathComponent(1).toString().equals(newWarriorString)) {
            newCodeBackup = editor.getText();
        }

        if (pathNew.getPathCount() < 2) {
            editor.setEditable(false);
            editor.setText("");
        } else if (pathNew.getPathCount() == 2) {
            // username window selected
            if (pathNew.getPath()[1].toString().equals(newWarriorString)) {
                // create new warrior

                editor.setEditable(true);
                if (newCodeBackup != null && !newCodeBackup.contains(";name ")) {
                    newCodeBackup = ";name \n" + newCodeBackup;
                }
                editor.setText(newCodeBackup);
                setWarriorNameLabelText();
            } else {
                warriorNameLabel.setText("");
                editor.setText("");
                editor.setEditable(false);
                update(pathNew.getPath()[1].toString(), pathNew);
            }
        } else if (pathNew.getPathCount() == 3) {
            // warrior window selected
            String user = pathNew.getPath()[1].toString();
            String warrior = pathNew.getPath()[2].toString().trim();

            if (user.equals(parent.username)) {
                // show and edit the source code (allowed if loged in and
                // if the warrior belongs to the user)
                editor.setEditable(true);

                // get editor text and show it in editor textpanel.
                String code = getSourceCodeOf(warrior);
                if (code == null) {
                    editor.setEditable(false);
                    editor.setText("Unable to download source code.");
                    // update the warrior list of the current users
                    // if this is not already done, now.
                    update(user, pathNew.getParentPath());
                } else {
                    editor.setText(code);
                    setWarriorNameLabelText();
                }
            } else {
                // not allowed to edit the source code (if this warrior does not belong to user)
                editor.setEditable(false);
                editor.setText("Sorry, you can just see your own warriors.");
            }
        }
    }

    // ActionListener (buttons in WarriorDialog)
    public void actionPerformed(ActionEvent ae) {
        inform(null);
        hl.setHighlight(Integer.MAX_VALUE);
        if (ae.getSource() == updateButton) {
            // (button next to warrior tree) Updates all warrior entrees from server
            update();
        } else if (ae.getSource() == back) {
            // back to main menu button
            parent.changeTo(new MainMenu(parent));
        } else if (ae.getSource() == openButton) {
            // edit warrior (from local directory)

            JFileChooser fc = new JFileChooser("." + File.separator);
            int returnVal = fc.showOpenDialog(this);
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                // user pressed the cancel button
                return;
            }

            File f = fc.getSelectedFile();

            // read file
            String line = "";
            String fileContent = "";
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(f));

                while ((line = in.readLine()) != null) {
                    fileContent += (System.getProperty("line.separator") + line);
                }

                in.close();
            } catch (IOException e) {
                System.err.println(e);
                inform("Unable to open " + f.toString());
                return;
            }

            // clear selection at jTree
            tree.setSelectionRow(0);

            // show source code
            editor.setText(fileContent);
        } else if (ae.getSource() == fightButton) {
            try {
                TreePath path = tree.getLeadSelectionPath();
                String user = path.getPath()[1].toString();
                String warrior = path.getPath()[2].toString().trim();
                SimulationDialog sd = new SimulationDialog(parent, user + separator + warrior);

                parent.changeTo(sd);
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                System.err.println(e);
                parent.changeTo(new SimulationDialog(parent));
            }
        } else if (ae.getSource() == saveButton) {
            // save (create or modifies) a warrior

            if (tree.isSelectionEmpty()) {
                inform("Nothing selected to save.");
                return;
            }

            TreePath selectedNodePath = tree.getLeadSelectionPath();

            if (selectedNodePath.getPathCount() < 2) {
                editor.setEditable(false);
                editor.setText("Nothing selected to save");
            } else if (selectedNodePath.getPathCount() == 2) {
                // username window selected

                if (selectedNodePath.getPath()[1].toString().equals(newWarriorString)) {
                    // create new warrior

                    String sourceCode = editor.getText();

                    // take the warrior name from the name label
                    String warriorName = warriorNameLabel.getText().trim();
                    warriorName = warriorName.substring(warriorName.indexOf(" ") + 1, warriorName.length());

                    Status response = null;
                    try {
                        // attempt to parse the source code
                        out.println("add");
                        init();

                        String[] code = sourceCode.split("\r?\n");
                        for (String str : code) {
                            if (!str.trim().equals(".")) {
                                out.println(str);
                            }
                        }
                        out.println("."); // end of code marker.

                        response = (Status) in.readObject();
                    } catch (IOException e) {
                        System.err.println(e);
                        Status errorStatus = new Status(false, "Connection interrupted: " + e.toString());
                        LoginDialog ld = new LoginDialog(parent);
                        parent.changeTo(new ErrorDialog(parent, errorStatus, ld));
                        return;
                    } catch (ClassNotFoundException e) {
                        System.err.println(e);
                        Status errorStatus = new Status(false, "Connection interrupted: " + e.toString());
                        parent.changeTo(new ErrorDialog(parent, errorStatus, this));
                        return;
                    }

                    // if the source code is not correct, abort and inform user
                    if (!response.wasSuccessful) {
                        if (response.message != null) {
                            highlight(response);
                            if (response.parserError == null) {
                                inform("\"" + warriorName + "\" not saved!");
                            } else {
                                inform("\"" + warriorName + "\" not saved: ", response.parserError.error);
                            }
                        } else {
                            parent.changeTo(new ErrorDialog(parent, response, this));
                        }
                        return;
                    }

                    // update warrior list jTree
                    update();

                    inform("\"" + warriorName + "\" successfully saved.");
                    tree.setSelectionRow(1);
                }
            } else if (selectedNodePath.getPathCount() == 3) {
                // warrior window selected

                String user = selectedNodePath.getPath()[1].toString(); // user or warrior
                String warrior = selectedNodePath.getPath()[2].toString().trim();

                if (user.equals(parent.username)) {
                    // save the warrior source code (allowed if loged in and
                    // if the warrior belongs to the user)

                    String sourceCode = editor.getText();


                    Status response = null;
                    try {
                        // attempt to parse the source code
                        out.println("add");
                        init();

                        String[] code = sourceCode.split("\r?\n");
                        for (String str : code) {
                            if (!str.trim().equals(".")) {
                                out.println(str);
                            }
                        }
                        out.println("."); // end of code marker.

                        response = (Status) in.readObject();
                    } catch (IOException e) {
                        System.err.println(e);
                        Status errorStatus = new Status(false, "Connection interrupted: " + e.toString());
                        LoginDialog ld = new LoginDialog(parent);
                        parent.changeTo(new ErrorDialog(parent, errorStatus, ld));
                        return;
                    } catch (ClassNotFoundException e) {
                        System.err.println(e);
                        Status errorStatus = new Status(false, "Connection interrupted: " + e.toString());
                        parent.changeTo(new ErrorDialog(parent, errorStatus, this));
                        return;
                    }

                    // if the source code is not correct, abort and inform user
                    if (!response.wasSuccessful) {
                        if (response.parserError != null) {
                            highlight(response);
                            inform("\"" + warrior + "\" not saved: ", response.parserError.error);
                        } else {
                            parent.changeTo(new ErrorDialog(parent, response, this));
                        }

                        return;
                    }

                    // update warrior list jTree
                    update();
                    inform("\"" + warrior + "\" successfully saved.");
                } else {
                    // not allowed to edit the source code
                    // (if this warrior does not belong to user)
                    editor.setText("Sorry, you can just see and modify your own warriors.");
                    editor.setEditable(false);
                }
            }
        } else if (ae.getSource() == deleteButton) {
            // delete a warrior button
            inform(null);

            TreePath selectedNodePath = tree.getLeadSelectionPath();

            if (selectedNodePath == null || selectedNodePath.getPathCount() <= 2) {
                editor.setText("No warrior selected to delete.");
            } else if (selectedNodePath.getPathCount() == 3) {
                // warrior window selected

                String user = selectedNodePath.getPath()[1].toString(); // user or warrior
                String warrior = selectedNodePath.getPath()[2].toString().trim();

                if (user.equals(parent.username)) {
                    // delete the warrior (allowed if loged in and
                    // if the warrior belongs to the user)

                    Status response = null;
                    try {
                        out.println("rm");
                        init();
                        out.println(warrior);

                        response = (Status) in.readObject();

                        if (response.wasSuccessful) {
                            update();
                            inform("\"" + warrior + "\" successfully deleted.");
                        } else {
                            System.err.println(response.message);
                            Status errorStatus = new Status(false, "Error on deleting warrior: " + response.message);
                            parent.changeTo(new ErrorDialog(parent, errorStatus, this));
                        }
                    } catch (IOException e) {
                        System.err.println(e);
                        Status errorStatus = new Status(false, "Connection interrupted: " + e.toString());
                        LoginDialog ld = new LoginDialog(parent);
                        parent.changeTo(new ErrorDialog(parent, errorStatus, ld));
                        return;
                    } catch (ClassNotFoundException e) {
                        System.err.println(e);
                        Status errorStatus = new Status(false, "Connection interrupted: " + e.toString());
                        parent.changeTo(new ErrorDialog(parent, errorStatus, this));
                        return;
                    }
                } else {
                    // not allowed to edit the source code
                    // (if this warrior does not belong to user)
                    editor.setText("Sorry, you can just see and modify your own warriors.");
                    editor.setEditable(false);
                }
            }
        }
    }

    // Focuslistener
    public void focusLost(FocusEvent fe) {
        setWarriorNameLabelText();
        editor.repaint();
    }

    public void focusGained(FocusEvent fe) {
        hl.removeAllHighlights();
        inform(null);
        setWarriorNameLabelText();
        hl.setHighlight(Integer.MAX_VALUE);
        editor.repaint();
    }

    // keyListener
    public void keyTyped(KeyEvent ke) {
    }

    public void keyPressed(KeyEvent ke) {
    }

    public void keyReleased(KeyEvent ke) {
        inform(null);
        setWarriorNameLabelText();
    }

    /**
     * Highlights the line of the parser error and moves the caret there.
     * @param response the status returned by the server.
     */
    private void highlight(Status response) {
        if (response == null) {
            return;
        }
        if (response.parserError == null) {
            return;
        }

        int line = response.parserError.lineNr;
        hl.setHighlight(line - 1);

        String[] lines = editor.getText().split("\n");
        int pos = 0;
        for (int i = 0; i < line - 1; i++) {
            pos += lines[i].length();
            pos += 1;
        }

        if (pos >= 1) {
            editor.setCaretPosition(pos - 1);
            editor.repaint();

            // focus to the treeview panel, disable the live highlighter
            tree.requestFocus();
        } else {
            editor.setCaretPosition(0);
        }
    }

    /**
     * Update list of warriors.
     */
    private void update() {
        this.setEnabledAll(false);
        // save the selection for the treeview
        TreePath selectedNode = tree.getSelectionPath();

        // clear the tree view
        root = new DefaultMutableTreeNode("All users/warriors");
        root.add(createNewWarriorNode);

        // read the tree list from server
        Vector<String> tList = getList();

        Vector<String> knowns = new Vector<String>();
        DefaultMutableTreeNode branch = null;
        for (String line : tList) {
            String[] entry = null;
            String user = null;
            String warrior = null;
            try {
                entry = line.split(separator);
                user = entry[0];
                warrior = entry[1];

                if (!knowns.contains(user)) {
                    // insert into the new user branch

                    branch = new DefaultMutableTreeNode(user);
                    knowns.add(user);
                    branch.add(new DefaultMutableTreeNode(warrior));

                    if (user.equals(parent.username)) {
                        // put my username always to the  front
                        root.insert(branch, 1);
                    } else {
                        root.add(branch);
                    }
                } else {
                    // insert warrior node to known user entry
                    branch.add(new DefaultMutableTreeNode(warrior));
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                user = null;
                warrior = null;
            }
        }
        treeModel.setRoot(root);

        // expand all branches, the leafs are automaticly expanded
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }

        // set selection to last selected node if it is not null
        if (selectedNode != null) {
            tree.setSelectionPath(selectedNode);
        }

        this.setEnabledAll(true);
    }

    /**
     * @return the warrior list as a vector whose members are of the form
     * "user@warriorname".
     */
    private Vector<String> getList() {
        Vector<String> tList = new Vector<String>();
        try {
            out.println("ls");
            init();
            Zip.ZipContainer container = (Zip.ZipContainer) in.readObject();
            tList = (Vector<String>) Zip.unZipObject(container);
        } catch (IOException e) {
            System.err.println("Trying to read: IO: " + e.toString());
            LoginDialog ld = new LoginDialog(parent);
            parent.changeTo(new ErrorDialog(parent, new Status(false, e.toString()), ld));
        } catch (ClassNotFoundException e) {
            System.err.println("Trying to Read: CNFE: " + e.toString());
            parent.changeTo(new ErrorDialog(parent, new Status(false, e.toString()), this));
        }

        return tList;
    }

    /**
     * Updates the specified warrior branch.
     * @param user update branch of this user.
     * @param path jTree path to the user branch.
     */
    private void update(String user, TreePath path) {
        // getting warrior list for current user
        Vector<String> wList = getWarriorListForUser(user);
        if (wList == null) {
            System.err.println("Unable to get the warrior list of " + user);
            return;
        }

        // clear warrior branch of current user
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (node == null) {
            return;
        }
        int numOfWarriors = node.getChildCount();
        for (int i = 0; i < numOfWarriors; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) treeModel.getChild(node, 0); //first child node shift all remain childrens left.
            treeModel.removeNodeFromParent(child);
        }

        // insert the retrived leafs in the warrior branch
        for (String warrior : wList) {
            DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(warrior);
            treeModel.insertNodeInto(leaf, node, node.getChildCount());
        }

        tree.expandPath(path);
    }

    /**
     * Get the source code of a warrior from the user.
     * @param warrior the warrior Name from wich we want the souce code.
     * @return return null at any error, otherwise the source code from
     * the input warrior name.
     */
    private String getSourceCodeOf(String warrior) {
        try {
            out.println("view");
            init();
            out.println(warrior);

            Status response = (Status) in.readObject();

            if (!response.wasSuccessful) {
                return null;
            }

            return response.message;
        } catch (IOException e) {
            System.err.println("getSourceCodeOf(" + warrior + "): " + e.toString());
            LoginDialog ld = new LoginDialog(parent);
            parent.changeTo(new ErrorDialog(parent, new Status(false, e.toString()), ld));
            return null;
        } catch (ClassNotFoundException e) {
            System.err.println("getSourceCodeOf(" + warrior + "): " + e.toString());
            parent.changeTo(new ErrorDialog(parent, new Status(false, e.toString()), this));
            return null;
        }
    }

    /**
     * Get the warrior list from this user.
     * @param user the user from which you want the warrior list.
     * @return null if unable to connect, otherwise the warrior list of
     * the user.
     */
    private Vector<String> getWarriorListForUser(String user) {
        Vector<String> wList = null;
        try {
            out.println("warriorlist");
            init();
            out.println(user);
            Zip.ZipContainer container = (Zip.ZipContainer) in.readObject();
            wList = (Vector<String>) Zip.unZipObject(container);
        } catch (IOException e) {
            System.err.println("getWarriorListForUser(" + user + "): " + e.toString());
            LoginDialog ld = new LoginDialog(parent);
            parent.changeTo(new ErrorDialog(parent, new Status(false, e.toString()), ld));
        } catch (ClassNotFoundException e) {
            System.err.println("getWarriorListForUser(" + user + "): " + e.toString());
            parent.changeTo(new ErrorDialog(parent, new Status(false, e.toString()), this));
        }

        return wList;
    }

    /**
     * Sets warrior label text.
     * @param warrior the warrior name.
     */
    private void setWarriorNameLabelText(String warrior) {
        warriorNameLabel.setText("Warrior: " + warrior);
    }

    private void setWarriorNameLabelText() {
        String sourceCode = editor.getText();

        // check if warrior name exists
        Pattern pattern = Pattern.compile(";name ([A-Za-z][A-Za-z0-9]*)");
        Matcher matcher = pattern.matcher(sourceCode);

        String warriorName = null;
        if (matcher.find()) {
            warriorName = matcher.group(1);
            warriorNameLabel.setText("Warrior: " + warriorName);
        } else {
            inform("No warrior name is given.", "To save your warrior, insert a ;name yourWarriorName without space.");
            warriorNameLabel.setText("Warrior: No name is given.");
        }
    }

    /**
     * Shows the given text as title and clears the message.
     * @param comment inform text.
     */
    private void inform(String comment) {
        if (comment == null) {
            titleLabel.setText("");
            messageLabel.setText("");
        }
        titleLabel.setText(comment);
        messageLabel.setText("");
    }

    private void inform(String comment, String message) {
        titleLabel.setText(comment);
        messageLabel.setText(message);
    }

    /**
     * Enable all buttons or not.
     * @param enable boolean;
     */
    private void setEnabledAll(boolean enable) {
        updateButton.setEnabled(enable);
        saveButton.setEnabled(enable);
        deleteButton.setEnabled(enable);
        fightButton.setEnabled(enable);
        openButton.setEnabled(enable);
        editor.setEnabled(enable);
        tree.setEnabled(enable);
    }

    private class LineHighlighter extends DefaultHighlighter {

        public int height = 10;
        private int line = Integer.MAX_VALUE;
        /**
         * Is set by paint and must not be instanciated every single time a
         * paint is called.
         */
        private Graphics2D g2D = null;

        @Override
        public void paint(Graphics g) {

            if (line < 0) {
                return;
            }

            g2D = (Graphics2D) g;

            g2D.setColor(new Color(255, 145, 0));
            FontMetrics fm = g2D.getFontMetrics();

            // gets the current lineheight of the font
            height = fm.getHeight();

            // gets the max width from clip.
            int width = (int) g.getClipBounds().getWidth();

            g2D.fill(new Rectangle(0, line * height, width, height));
        }

        public void setHighlight(int line) {
            this.line = line;
        }
    }
}
