/*
 * Builds the application's main frame. Action groups are turned into menus, or tool bar buttons
 * for groups with the prominent id prefix. A tree lists the context's open documents, and the
 * right pane shows the view of the active tool. Tool toggles are inserted into the tool bar after
 * its first group. Selecting in the tree pushes the selection into the controller's context, and
 * showContext rebuilds the tree, the recent-file and export menus and the tool view from that
 * context. The fRefreshing flag stops the rebuild from feeding its own selection back.
 */
package edu.belsavel.tina.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.controller.TinaTool;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.util.TinaActionList;
import edu.belsavel.tina.util.TinaMenuItem;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The main window: the menus and tool bar built from the action groups, the tree of open documents
 * and the view of the active tool.
 */
public class TinaBrowser extends JFrame {

    /** Replaces the items of one menu as a block. */
    public static class TinaBrowserMenu {

        /**
         * Stays null when no menu with the matching id was created, and then resetMenuActions does
         * nothing.
         */
        private JMenu fMenu = null;

        public void setJMenu(JMenu aMenu) {
            fMenu = aMenu;
        }

        /**
         * Rebuilds the menu from the actions and names each item with the prefix and its index,
         * for example "OpenRecent0" and "OpenRecent1". An empty list leaves the menu disabled.
         */
        public void resetMenuActions(List<? extends Action> aActions, String aIdPrefix) {
            if (fMenu == null) {
                return;
            }
            fMenu.removeAll();
            for (int i = 0; i < aActions.size(); i++) {
                fMenu.add(aActions.get(i)).setName(aIdPrefix + i);
            }
            fMenu.setEnabled(!aActions.isEmpty());
        }
    }

    /**
     * Every menu and submenu created by createMenu, keyed by its group id. A later group with the
     * same id replaces the earlier entry.
     */
    protected final Map<String, JMenu> fSavedMenusMap = new HashMap<>();

    private final AbstractTinaController fController;
    private final JToolBar fToolBar = new JToolBar();
    private final ButtonGroup fToolButtons = new ButtonGroup();
    private final Map<TinaTool, JToggleButton> fToolToggles = new HashMap<>();
    private final DefaultMutableTreeNode fTreeRoot = new DefaultMutableTreeNode("Proposals");
    private final JTree fTree = new JTree(fTreeRoot);
    private final JPanel fView = new JPanel(new BorderLayout());
    private final TinaBrowserMenu fRecentFiles = new TinaBrowserMenu();
    private final TinaBrowserMenu fExports = new TinaBrowserMenu();
    /**
     * Tool bar position where the next tool toggle is inserted. It stays 0, meaning the start of
     * the bar, until the first prominent group is added.
     */
    private int fToolIndex = 0;
    private TinaTool fActiveTool = null;
    /**
     * Set while showContext rebuilds the tree, so the selection it makes is not written back into
     * the context.
     */
    private boolean fRefreshing = false;

    public TinaBrowser(TinaController aController, TinaActionList aActionGroups) {
        // The controller must be an AbstractTinaController; any other type makes this cast throw.
        fController = (AbstractTinaController) aController;
        setTitle(fController.getApplicationName());
        JMenuBar aMenuBar = new JMenuBar();
        // Entries that are not TinaActionLists are skipped.
        for (Object aGroup : aActionGroups) {
            if (aGroup instanceof TinaActionList aList && aList.getId().startsWith(AbstractTinaController.PROMINENT_ID)) {
                addToToolBar(aList);
            } else if (aGroup instanceof TinaActionList aList) {
                aMenuBar.add(createMenu(aList));
            }
        }
        setJMenuBar(aMenuBar);
        // These lookups must follow the menu loop, because createMenu fills the map.
        fRecentFiles.setJMenu(fSavedMenusMap.get(AbstractTinaController.OPEN_RECENT_ID));
        fExports.setJMenu(fSavedMenusMap.get(AbstractTinaController.EXPORT_ID));

        fTree.setRootVisible(false);
        // Only user selections reach the context; the rebuild in showContext is filtered out by
        // fRefreshing.
        fTree.addTreeSelectionListener(e -> {
            if (!fRefreshing) {
                fController.getContext().setSelections(getSelectedDocuments());
            }
        });
        JSplitPane aSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(fTree), new JScrollPane(fView));
        aSplit.setDividerLocation(240);
        add(fToolBar, BorderLayout.NORTH);
        add(aSplit, BorderLayout.CENTER);

        // The window does not close by itself; closing is left to the controller's quit.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent aEvent) {
                fController.quit();
            }
        });
        // Starting size; addTool may widen it later.
        setSize(1100, 750);
        setLocationRelativeTo(null);
        Cosi.completeInitialization(this, TinaBrowser.class);
    }

    /** The name is also the window title. */
    @Override
    public void setName(String aName) {
        // Keeps the title in step with the name.
        super.setName(aName);
        setTitle(aName);
    }

    /**
     * Builds the menu recursively. Nested lists become submenus, separator items become
     * separators, and items with an action become menu items named by their id. Items that are
     * neither are skipped. A zero mnemonic means none is set.
     */
    private JMenu createMenu(TinaActionList aList) {
        JMenu aMenu = new JMenu(aList.getName());
        if (aList.getMnemonic() != 0) {
            aMenu.setMnemonic(aList.getMnemonic());
        }
        fSavedMenusMap.put(aList.getId(), aMenu);
        for (Object aEntry : aList) {
            if (aEntry instanceof TinaActionList aSubList) {
                aMenu.add(createMenu(aSubList));
            } else if (aEntry instanceof TinaMenuItem aItem && aItem.isSeparator()) {
                aMenu.addSeparator();
            } else if (aEntry instanceof TinaMenuItem aItem && aItem.getAction() != null) {
                aMenu.add(new JMenuItem(aItem.getAction())).setName(aItem.getId());
            }
        }
        // The count includes separators, so a menu holding only separators stays enabled.
        aMenu.setEnabled(aMenu.getMenuComponentCount() > 0);
        return aMenu;
    }

    private void addToToolBar(TinaActionList aList) {
        // Separates this group from any earlier group's buttons.
        if (fToolBar.getComponentCount() > 0) {
            fToolBar.addSeparator();
        }
        for (Object aEntry : aList) {
            if (aEntry instanceof TinaMenuItem aItem && aItem.isSeparator()) {
                fToolBar.addSeparator();
            } else if (aEntry instanceof TinaMenuItem aItem && aItem.getAction() != null) {
                fToolBar.add(aItem.getAction());
            }
        }
        // Only the first prominent group sets the insertion point. For a group of three actions
        // the bar holds 3 components, then a separator makes 4, so tools go in at index 4, after
        // that separator and before any later groups.
        if (fToolIndex == 0) {
            fToolBar.addSeparator();
            fToolIndex = fToolBar.getComponentCount();
        }
    }

    /** A tool bar toggle that shows the tool's view. */
    public void addTool(TinaTool aTool) {
        // The button group lets only one tool toggle be selected at a time.
        JToggleButton aToggle = new JToggleButton(aTool.getName());
        aToggle.addActionListener(e -> setActiveTool(aTool));
        fToolButtons.add(aToggle);
        fToolToggles.put(aTool, aToggle);
        fToolBar.add(aToggle, fToolIndex++);
        fToolBar.revalidate();
        // Wide enough for the whole tool bar, as far as the screen allows.
        int aWidth = fToolBar.getPreferredSize().width + getInsets().left + getInsets().right;
        // The window only grows, never shrinks, and is capped at the screen width. For example, a
        // 1300 px tool bar plus insets of 8 and 8 gives 1316, and max(1100, min(1316, 1920)) is
        // 1316.
        setSize(Math.max(getWidth(), Math.min(aWidth, getGraphicsConfiguration().getBounds().width)), getHeight());
        setLocationRelativeTo(null);
    }

    /**
     * setSelected does not fire the toggle's action listener, so this does not call itself again.
     * A tool without a toggle is still shown.
     */
    public void setActiveTool(TinaTool aTool) {
        fActiveTool = aTool;
        if (fToolToggles.containsKey(aTool)) {
            fToolToggles.get(aTool).setSelected(true);
        }
        showActiveTool();
    }

    /** Binds the accelerators of the controller's actions in this window, menus or not. */
    public void installAccelerators(Object aController) {
        // Walks the controller's class and every superclass. Each non-null Action field with a
        // KeyStroke accelerator is bound in the root pane under the field's name, so the key works
        // anywhere in the focused window. A superclass field with the same name is processed later
        // and replaces the binding. Fields that cannot be read are skipped.
        for (Class<?> aClass = aController.getClass(); aClass != null; aClass = aClass.getSuperclass()) {
            for (Field aField : aClass.getDeclaredFields()) {
                if (Action.class.isAssignableFrom(aField.getType())) {
                    try {
                        aField.setAccessible(true);
                        Action aAction = (Action) aField.get(aController);
                        if (aAction != null && aAction.getValue(Action.ACCELERATOR_KEY) instanceof KeyStroke aKey) {
                            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(aKey, aField.getName());
                            getRootPane().getActionMap().put(aField.getName(), aAction);
                        }
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        // Not an accessible action field.
                    }
                }
            }
        }
    }

    /**
     * Only nodes holding a TinaDocument count. getSelectionPaths returns null when nothing is
     * selected, which gives an empty array.
     */
    private TinaDocument[] getSelectedDocuments() {
        List<TinaDocument> aDocuments = new ArrayList<>();
        TreePath[] aPaths = fTree.getSelectionPaths();
        if (aPaths != null) {
            for (TreePath aPath : aPaths) {
                if (((DefaultMutableTreeNode) aPath.getLastPathComponent()).getUserObject() instanceof TinaDocument aDocument) {
                    aDocuments.add(aDocument);
                }
            }
        }
        return aDocuments.toArray(new TinaDocument[0]);
    }

    /** Shows the open documents, the current one selected, and refreshes the menus that follow them. */
    @CosiConstraint(priority = 10)
    private void showContext() {
        TinaContext aContext = fController.getContext();
        fRefreshing = true;
        try {
            fTreeRoot.removeAllChildren();
            DefaultMutableTreeNode aCurrent = null;
            for (TinaDocument aDocument : aContext.getDocuments()) {
                DefaultMutableTreeNode aNode = new DefaultMutableTreeNode(aDocument);
                fTreeRoot.add(aNode);
                if (aDocument == aContext.getCurrentDocument()) {
                    aCurrent = aNode;
                }
            }
            ((DefaultTreeModel) fTree.getModel()).reload();
            if (aCurrent != null) {
                fTree.setSelectionPath(new TreePath(aCurrent.getPath()));
            }
            fRecentFiles.resetMenuActions(fController.getRecentFileActions(), "OpenRecent");
            fExports.resetMenuActions(fController.getExportActions(aContext.getCurrentDocument()), "Export");
            showActiveTool();
        } finally {
            fRefreshing = false;
        }
    }

    /**
     * A fresh view is created from the current document on every call. With no active tool, or a
     * tool that returns null, the pane is left empty; revalidate and repaint make the change show.
     */
    private void showActiveTool() {
        fView.removeAll();
        JComponent aView = fActiveTool == null ? null : fActiveTool.createView(fController.getContext().getCurrentDocument());
        if (aView != null) {
            fView.add(aView, BorderLayout.CENTER);
        }
        fView.revalidate();
        fView.repaint();
    }
}
