package evrilio.talren.gui.projectinvestigator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.VetoException;
import evrilio.common.projectinvestigator.ImageType;
import evrilio.common.projectinvestigator.MessageType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.MainFrame;

/**
 * The Class ProjectInvestigator which draws the project investigator
 * in a Swing panel.
 * 
 * The project investigator is the panel of bullets which is drawn
 * at the start of Talren. It allows to do some main actions
 * (new project, open project, etc) and also to select a project in a list.
 */
@SuppressWarnings("serial")
public class ProjectInvestigator extends JPanel implements ImageObserver {
    /** The list of bullets. */
    private final List2<Bullet> bullets = new SmartList();
    
    /** The mouse coordinates. */
    private Point mouseCoordinates = null;
    
    /** The thread used to avoid calling updateBullets() too often. */
    private UpdateBulletThread updateBulletThread = null;

    /** The x spacing. */
    protected static final int X_SPACING = 10;
    
    /** The y spacing. */
    protected static final int Y_SPACING = 3;

    /** The update bullet thread delay. */
    private static final long UPDATE_BULLET_THREAD_DELAY = 200l;  // 200 ms
    
    /** The background color. */
    private static final Color BACKGROUND_COLOR = new Color(52, 67, 108);
    
    /** The action bullet color. */
    private static final Color ACTION_BULLET_COLOR = new Color(32, 48, 90);
    
    /** The selected bullet color. */
    private static final Color SELECTED_BULLET_COLOR = new Color(102, 191, 255);
    
    /** The group background color. */
    private static final Color GROUP_BACKGROUND_COLOR = new Color(223, 223, 223);

    /**
     * Creates a new project investigator.
     */
    public ProjectInvestigator() {
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                mouseCoordinates = e.getPoint();
                
                try {
                    boolean cursorSet = false;
                    // The first bullet that returns a cursor for the point wins. If none does, the
                    // default cursor is restored so a hover cursor does not stick.
                    for(Bullet bullet : getSynchronizedBullets()){
                        Cursor cursor = bullet.getCursor(mouseCoordinates);
                        if(cursor != null){
                            setCursor(cursor);
                            cursorSet = true; 
                            break;
                        }
                    }
                    
                    if(!cursorSet){
                        setCursor(Cursor.getDefaultCursor());
                    }
                } catch(Throwable t){}
                
                repaint();
            }
            
            @Override
            public void mouseExited(MouseEvent e){
                // A null position makes every bullet paint without hover.
                mouseCoordinates = null;
                
                try {
                    setCursor(Cursor.getDefaultCursor());
                } catch (final Throwable e1) {}
                
                repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e){
                mouseCoordinates = e.getPoint();
                
                try {
                    boolean cursorSet = false;
                    for(Bullet bullet : getSynchronizedBullets()){
                        Cursor cursor = bullet.getCursor(mouseCoordinates);
                        if(cursor != null){
                            setCursor(cursor);
                            cursorSet = true; 
                            break;
                        }
                    }
                    
                    if(!cursorSet){
                        setCursor(Cursor.getDefaultCursor());
                    }
                } catch (Throwable t){}
                
                repaint();
            }
            
            @Override
            public void mouseReleased(MouseEvent e){
                // Only left-button releases act. The first bullet whose mouseClicked returns true
                // consumes the click, and later bullets are not asked.
                if(!SwingUtilities.isLeftMouseButton(e)){
                    return;
                }
                Point point = e.getPoint();
                if(point == null){
                    return;
                }
                
                for(Bullet bullet : getSynchronizedBullets()){
                    if(bullet.mouseClicked(point))
                        break;
                }
            }
        };
        
        // Both registrations are needed. mouseMoved arrives only through the motion listener,
        // while entered, exited and released arrive through the mouse listener.
        this.addMouseListener(mouseAdapter);
        this.addMouseMotionListener(mouseAdapter);
    }

    /**
     * Gets the synchronized bullets.
     *
     * @return the synchronized bullets
     */
    private Bullet[] getSynchronizedBullets(){
        synchronized(bullets){
            // Readers get a copy taken under the same lock that updateBullets holds for the whole
            // rebuild. Painting and mouse handling therefore see either the complete old list or
            // the complete new one, never a half-built list.
            return bullets.toArray(new Bullet[bullets.size()]);
        }
    }
    
    /**
     * Calls the bullet thread to update them later.
     */
    public void updateBulletsLater(){
        synchronized(bullets){
            // Each call replaces the current worker, so only the newest thread passes the identity
            // check after its 200 ms sleep. Several calls within the delay cause one rebuild, not
            // one per call.
            updateBulletThread = new UpdateBulletThread();
            updateBulletThread.start();
        }
    }
    
    /**
     * Updates the bullets, called by updateBulletThread.
     */
    public void updateBullets(){
        synchronized(bullets){
            // The rebuild runs entirely under the lock, so getSynchronizedBullets blocks until it
            // ends.
            bullets.clear();
            
            int xMax, yMax;
            
            // New project bullet
            final NewProjectBullet newProjectBullet = new NewProjectBullet(this);
            // Positions before centering: the action bullets sit at y 0 and x 40, 150 and 260.
            newProjectBullet.setLocation(new Point(40, 0));
            bullets.add(newProjectBullet);
            
            // Open project bullet
            final OpenProjectBullet openProjectBullet = new OpenProjectBullet(this);
            openProjectBullet.setLocation(new Point(150, 0));
            bullets.add(openProjectBullet);
            
            // History of recent projects
            if(Config.getConfig().isShowHistory()){
                final DeleteHistoryBullet deleteHistoryBullet = new DeleteHistoryBullet(this);
                deleteHistoryBullet.setLocation(new Point(260, 0));
                bullets.add(deleteHistoryBullet);
                
                // Recent bullet
                int y = 80;
                final RecentBullet recentBullet = new RecentBullet(this);
                // The recent projects row starts at y 80. The RecentBullet label sits at x 0, 20
                // px lower.
                recentBullet.setLocation(new Point(0, y + 20));
                bullets.add(recentBullet);
    
                // Recent project bullets
                int x = 40;
                // Ids increase only when a bullet is placed, so placed bullets get 0, 1, 2... from
                // left to right. Missing files take no id.
                int nonFavoriteProjectId = 0;
                // Walks from the highest index down, so the entry at the highest index is placed
                // leftmost.
                for(int i = Config.getConfig().getRecentProjectFileCount() - 1; i >= 0; i--){
                    // Stop when the next bullet would not fit in the panel width
                    if(x + Math.max(140, 160) > getWidth()){
                        break;
                    }
                    
                    final File mainProjectFile = Config.getConfig().getRecentProjectFile(i);
                    final boolean exists = mainProjectFile.exists();
                    // A recent entry whose file no longer exists is skipped and takes no
                    // horizontal slot.
                    if(exists){
                        // For each project in the directory....
                        File[] projectFiles = mainProjectFile.getParentFile().listFiles(new FileFilter(){
                            @Override
                            public boolean accept(File pathname) {
                                if(pathname.isDirectory()){
                                    return false;
                                }
                                
                                // Matching is case-insensitive, so "A.T6P" is accepted.
                                // Directories are rejected even if their name ends with the
                                // extension.
                                if(pathname.getName().toLowerCase(Locale.ROOT).
                                        endsWith(".t6p".toLowerCase(Locale.ROOT))){
                                    return true;
                                }
                                return false;
                            }
                        });
        
                        List2<File> selectedFiles = new SmartList();
                        // listFiles returns null when the directory cannot be read. That case,
                        // like an empty result, yields a plain ProjectBullet.
                        if(projectFiles != null && projectFiles.length > 0){
                            // Sorts in descending order of ProjectCacheFacade.getLastModifiedFor,
                            // because the comparison is negated. Siblings with the highest value
                            // are kept first when the height limit cuts the list.
                            Arrays.sort(projectFiles, (o1, o2) -> -Long.compare(ProjectCacheFacade.getLastModifiedFor(o1.getAbsolutePath(), this), ProjectCacheFacade.getLastModifiedFor(o2.getAbsolutePath(), this)));
                            
                            for(File projectFile : projectFiles){
                                // Stops once a group holding one more file would be taller than
                                // the panel. The check uses the uncentered row y of 80.
                                if(y + FavoriteBulletGroup.getEstimatedHeight(selectedFiles.size() + 1) > getHeight()){
                                    break;
                                }
                
                                // The main file is never listed among its own associated files.
                                if(!projectFile.equals(mainProjectFile)){
                                    // Is this file already selected for the bullets list?
                                    boolean foundFile = false;
                                    // This only checks bullets placed earlier in this rebuild.
                                    // Duplicates appearing later are removed by the pass below.
                                    for(Bullet bullet : bullets){
                                        if(bullet instanceof ProjectBullet){
                                            final ProjectBullet b = (ProjectBullet)bullet;
                                            if(b.getProjectFile().equals(projectFile)){
                                                foundFile = true;
                                                break;
                                            }
                                        } else if(bullet instanceof FavoriteBulletGroup){
                                            final FavoriteBulletGroup b = (FavoriteBulletGroup)bullet;
                                            if(b.getFavoriteProjectFile().equals(projectFile)){
                                                foundFile = true;
                                                break;
                                            }
                                            for(File file : b.getAssociatedProjectFiles()){
                                                if(file.equals(projectFile)){
                                                    foundFile = true;
                                                    break;
                                                }
                                            }
                                            if(foundFile){
                                                break;
                                            }
                                        }
                                    }
                                    if(!foundFile){
                                        selectedFiles.add(projectFile);
                                    }
                                }
                            }
                        }
        
                        // With no sibling files, a plain bullet is placed 10 px lower and advances
                        // x by 150. Otherwise a group advances x by 170.
                        if(selectedFiles.isEmpty()){
                            final ProjectBullet projectBullet = new ProjectBullet(this, mainProjectFile, nonFavoriteProjectId++);
                            projectBullet.setLocation(new Point(x, y + 10));
                            bullets.add(projectBullet);
                            x += 150;
                        } else {
                            final FavoriteBulletGroup favoriteBulletGroup = new FavoriteBulletGroup(this, mainProjectFile, nonFavoriteProjectId++, selectedFiles.toArray(new File[selectedFiles.size()]));
                            favoriteBulletGroup.setLocation(new Point(x, y));
                            bullets.add(favoriteBulletGroup);
                            x += 170;
                        }
                    }
                }
                
                // If a project was found in the bullet list both in FavoriteBulletGroup (as an associated project)
                // and in a later bullet, remove it from the FavoriteBulletGroup.
                for(int i = 0; i < bullets.size(); i++){
                    Bullet g1 = bullets.get(i);
                    if(!(g1 instanceof FavoriteBulletGroup)){
                        continue;
                    }
                    FavoriteBulletGroup favoriteBulletGroup = (FavoriteBulletGroup)g1;
                    
                    for(File file2 : favoriteBulletGroup.getAssociatedProjectFiles()){
                        boolean foundFile = false;
                        for(int j = i + 1; j < bullets.size(); j++){
                            Bullet b = bullets.get(j);
                            if(b instanceof ProjectBullet){
                                ProjectBullet b2 = (ProjectBullet)b;
                                if(file2.equals(b2.getProjectFile())){
                                    foundFile = true;
                                    break;
                                }
                            } else if(b instanceof FavoriteBulletGroup){
                                FavoriteBulletGroup g2 = (FavoriteBulletGroup)b;
                                if(file2.equals(g2.getFavoriteProjectFile())){
                                    foundFile = true;
                                    break;
                                }
                            }
                        }
                        if(foundFile){
                            favoriteBulletGroup.removeAssociatedProjectFile(file2);
                        }
                    }
                    
                    // There is no associated projects, we will transform into a ProjectBullet
                    if(favoriteBulletGroup.getAssociatedProjectFiles().length == 0){
                        final ProjectBullet b = new ProjectBullet(this, favoriteBulletGroup.getFavoriteProjectFile(), favoriteBulletGroup.getFavoriteIndex());
                        bullets.set(i, b);
                        final Point location = favoriteBulletGroup.getLocation();
                        location.setLocation(location.x, location.y + 10);
                        b.setLocation(location);
                        // Shift the next bullets to the left, as a project bullet is narrower than a group
                        for(int j = i + 1; j < bullets.size(); j++){
                            final Bullet b2 = bullets.get(j);
                            final Point location2 = b2.getLocation();
                            location2.move(location2.x - 20, location2.y);
                        }
                    }
                }
            }
    
            // Compute the initial coordinates to center the bullets
            xMax = 0;
            yMax = 0;
            for(Bullet bullet : bullets){
                Dimension bulletDimension = bullet.getDimensions();
                if(bullet.getLocation().x + bulletDimension.width > xMax){
                    xMax = bullet.getLocation().x + bulletDimension.width;
                }
                if(bullet.getLocation().y + bulletDimension.height > yMax){
                    yMax = bullet.getLocation().y + bulletDimension.height;
                }
            }
            final int xOffset = (getWidth() - xMax) / 2;
            final int yOffset = (getHeight() - yMax) / 2;
    
            // Center the bullets
            for(Bullet bullet : bullets){
                final Point currentLocation = bullet.getLocation();
                bullet.setLocation(new Point(currentLocation.x + xOffset, currentLocation.y + yOffset));
            }

            repaint();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        final Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        
        // Background
        g2d.setColor(BACKGROUND_COLOR);
        // The whole panel is filled, so earlier bullet positions never remain visible after a
        // rebuild.
        g2d.fillRect(0, 0, getWidth(), getHeight());
        
        // Bullets
        for(Bullet bullet : getSynchronizedBullets()){
            // The position is read again for each bullet, and null means the mouse is outside the
            // panel.
            Point tempMouseCoordinates = mouseCoordinates;
            bullet.paint(g2d, tempMouseCoordinates);
        }
    }
    
    /*-----------------------*
     * Main bullets actions. *
     *-----------------------*/
    /**
     * Gets the path of a recent project file.
     *
     * @param index the position in list
     * @return a file path
     */
    public File getRecentProjectFile(int index){
        return Config.getConfig().getRecentProjectFile(index);
    }
    
    /**
     * Gets the recent project file count.
     *
     * @return the recent project file count
     */
    public int getRecentProjectFileCount(){
        return Config.getConfig().getRecentProjectFileCount();
    }
    
    /**
     * Gets the final linked file if the given file is a link.
     *
     * @param linkFile the link file
     * @return the linked file
     */
    public File getLinkedFile(final File linkFile){
        return FileChooser.getLinkedFile(linkFile);
    }
    
    /**
     * Gets the project file extension.
     *
     * @return the file extension, .t6p
     */
    public String getProjectFileExtension(){
        // Must match the extension accepted by the file filter in updateBullets.
        return ".t6p";
    }
    
    /**
     * Creates a new project.
     *
     * @throws VetoException if the action is vetoed
     */
    public void newProject() throws VetoException {
        MainFrame.getMainFrame().newProject();
    }

    /**
     * Opens a file dialog to ask the user which project to open,
     * and then opens the given project.
     *
     * @throws VetoException if the action is vetoed
     */
    public void openProject() throws VetoException {
        MainFrame.getMainFrame().openProject();
    }

    /**
     * Opens the given project file.
     *
     * @param projectFile the file
     */
    public void openProject(File projectFile){
        MainFrame.getMainFrame().openProject(projectFile);
    }

    /**
     * Checks if a project is yet opened.
     *
     * @return the boolean
     */
    public boolean isProjectOpened(){
        return !ProjectUtils.getProject().isNull();
    }
    
    /**
     * Adds the project opened history line "Project [name] opened."
     */
    public void addProjectOpenedHistoryLine(){
        final File file = ProjectUtils.getProject().getFile();
        if(file != null){
            // A project without a file yet is named with the "nouveau_projet" label instead of a
            // file name.
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[]{"%p", file.getName()}));
        } else {
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[]{"%p", Resource.getLabel("nouveau_projet")}));
        }
    }
    
    /**
     * Adds the project created history line "Project [name] created."
     */
    public void addProjectCreatedHistoryLine(){
        final File file = ProjectUtils.getProject().getFile();
        if(file != null){
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_cree", new String[]{"%p", file.getName()}));
        } else {
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_cree", new String[]{"%p", Resource.getLabel("nouveau_projet")}));
        }
    }

    /**
     * Asks the user for confirmation, then deletes the history.
     */
    public void deleteHistory(){
        int result = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), Resource.getLabel("voulez_vous_supprimer_historique"), Resource.getLabel("confirmation"), JOptionPane.YES_NO_OPTION);
        if(result == JOptionPane.YES_OPTION){
            Config.getConfig().deleteHistory();
            // Rebuilds at once on the calling thread instead of through updateBulletsLater, so the
            // cleared history shows before updateAll.
            MainFrame.getMainFrame().getProjectInvestigator().updateBullets();
            MainFrame.getMainFrame().updateAll();
        }
    }
    
    /**
     * Gets the image.
     *
     * @param imageType the image type 
     * @return the image or null
     */
    public Image getImage(ImageType imageType){
        // Types without an image here return null, so callers must handle a missing image.
        if(imageType == ImageType.CLOCK1_ICON){
            return evrilio.talren.gui.image.Image.getImage("stage1_icon.png");
        }else if(imageType == ImageType.CLOCK2_ICON){
            return evrilio.talren.gui.image.Image.getImage("stage2_icon.png");
        }else if(imageType == ImageType.CLOCK3_ICON){
            return evrilio.talren.gui.image.Image.getImage("stage3_icon.png");
        }else if(imageType == ImageType.CLOCK4_ICON){
            return evrilio.talren.gui.image.Image.getImage("stage4_icon.png");
        }else if(imageType == ImageType.FEELING_LUCKY_ICON){
            return evrilio.talren.gui.image.Image.getImage("feeling_lucky_icon.png");
        }else if(imageType == ImageType.NEW_PROJECT_ICON){
            return evrilio.talren.gui.image.Image.getImage("new_icon.png");
        }else if(imageType == ImageType.OPEN_PROJECT_ICON){
            return evrilio.talren.gui.image.Image.getImage("open_icon.png");
        }else if(imageType == ImageType.DELETE_HISTORY_ICON){
            return evrilio.talren.gui.image.Image.getImage("delete_trashes_icon.png");
        }
        return null;
    }

    /**
     * Gets the message.
     *
     * @param messageType the message type 
     * @return the message or null
     */
    public String getMessage(MessageType messageType){
        // The labels for actions that open a further step get "..." appended. Unhandled types
        // return null.
        if(messageType == MessageType.NEW_PROJECT_LABEL){
            return Resource.getLabel("nouveau_projet") + "...";
        } else if(messageType == MessageType.OPEN_PROJECT_LABEL){
            return Resource.getLabel("ouvrir_projet") + "...";
        } else if(messageType == MessageType.DELETE_HISTORY_LABEL){
            return Resource.getLabel("supprimer_historique");
        }
        return null;
    }
    
    /**
     * Returns the background color.
     *
     * @return the background color
     */
    public Color getBackgroundColor(){
        return BACKGROUND_COLOR;
    }
    
    /**
     * Returns the background color for the bullets of projects.
     *
     * @return the project bullet color
     */
    public Color getProjectBulletColor(){
        return Color.WHITE;
    }
    
    /**
     * Returns the text color for projects.
     *
     * @return the project bullet text color
     */
    public Color getProjectBulletTextColor(){
        return Color.BLACK;
    }
    
    /**
     * Returns the background color for the bullets of actions.
     *
     * @return the action bullet color
     */
    public Color getActionBulletColor(){
        return ACTION_BULLET_COLOR;
    }
    
    /**
     * Returns the text color for actions.
     *
     * @return the action bullet text color
     */
    public Color getActionBulletTextColor(){
        return Color.WHITE;
    }
    
    /**
     * Returns the text color for the selected actions.
     *
     * @return the selected action bullet text color
     */
    public Color getSelectedActionBulletTextColor(){
        return Color.BLACK;
    }
    
    /**
     * Returns the background color for the divs of generated groups.
     *
     * @return the group background color
     */
    public Color getGroupBackgroundColor(){
        return GROUP_BACKGROUND_COLOR;
    }
    
    /**
     * Returns the background color for a selected element.
     *
     * @return the selected bullet color
     */
    public Color getSelectedBulletColor(){
        return SELECTED_BULLET_COLOR;
    }

    /**
     * The Class UpdateBulletThread.
     */
    @SuppressWarnings("synthetic-access")
    private class UpdateBulletThread extends Thread {
        
        @Override
        public void run(){
            try {
                // An interrupt during the sleep abandons this rebuild.
                Thread.sleep(UPDATE_BULLET_THREAD_DELAY);
                // An older worker that was superseded while sleeping finds a different thread in
                // the field and exits without rebuilding.
                if(this == updateBulletThread){
                    updateBullets();
                }
            } catch (InterruptedException e) {}
        }
    }
}
