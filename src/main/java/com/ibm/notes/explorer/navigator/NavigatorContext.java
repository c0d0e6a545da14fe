package com.ibm.notes.explorer.navigator;

import com.ibm.notes.explorer.navigator.bookmarks.NavigatorBookmarkProviderListener;
import com.ibm.notes.explorer.navigator.contextmenu.NavigatorContextMenu;
import com.ibm.notes.explorer.navigator.tree.NavigatorTree;
import com.ibm.notes.explorer.navigator.viewer.NavigatorTreeViewer;
import com.ibm.notes.explorer.navigator.views.NavigatorState;
import com.ibm.notes.explorer.navigator.views.NavigatorViewPart;
import com.ibm.rcp.ui.launcher.IBookmarkProvider;
import com.ibm.rcp.ui.launcher.IBookmarkProviderListener;
import com.ibm.rcp.ui.launcher.LauncherManager;
import com.ibm.workplace.noteswc.bookmarks.internal.Activator;

import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;

/**
 * The Bookmark Navigator context class.
 */
public class NavigatorContext {

	// Private objects...
	// ==================
	private IBookmarkProvider bookmarkProvider;
	private NavigatorBookmarkProviderListener bookmarkProviderListener;
	private NavigatorContextMenu contextMenu;
	private Logger logger;
	private NavigatorState stateFile;
	private NavigatorTree tree;
	private NavigatorViewPart viewPart;
	private NavigatorTreeViewer viewer;
	
	/**
	 * The constructor for the NavigatorContext class.
	 * @param viewPart the containing view part.
	 * @param parent the parent composite.
	 */
	public NavigatorContext(NavigatorViewPart viewPart, Composite parent) {
		super();

		// Save the containing view part...
		this.viewPart = viewPart;
		
		// Get the bookmark provider...
		LauncherManager launcherManager = LauncherManager.getInstance();
		bookmarkProvider = launcherManager.getBookmarkProvider();
		
		// Save the bookmark provider listener...
		bookmarkProviderListener = new NavigatorBookmarkProviderListener(this);
		// If the provider is null, this call throws and no context is built. The listener is
		// registered before the state file, viewer and context menu exist, so their getters return
		// null until this constructor returns.
		bookmarkProvider.addBookmarkProviderListener(bookmarkProviderListener);
		
		// Load the state file...
		stateFile = new NavigatorState(this);
		
		// Create the Tree Viewer...
		viewer = new NavigatorTreeViewer(this, parent);
		
		// Create the context menu...
		contextMenu = new NavigatorContextMenu(this);
	}
	
	/**
	 * Gets a reference to the bookmark provider.
	 * @return a reference to the bookmark provider.
	 */
	public IBookmarkProvider getBookmarkProvider() {
		return bookmarkProvider;
	}
	
	/**
	 * Gets a reference to the bookmark provider listener.
	 * @return a reference to the bookmark provider listener.
	 */
	public IBookmarkProviderListener getBookmarkProviderListener() {
		return bookmarkProviderListener;
	}
	
	/**
	 * Gets the context menu.
	 * @return the context menu.
	 */
	public NavigatorContextMenu getContextMenu() {
		return contextMenu;
	}
	
	/**
	 * Gets the Image Descriptor for a file in the plugin's directory.
	 * @param path the path to the file.
	 * @return the image descriptor for the file.
	 */
	public ImageDescriptor getImageDescriptor(String path) {
		return Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, path);
	}
	
	/**
	 * Gets the instance of the logger.
	 * @return the instance of the logger.
	 */
	public Logger getLogger() {
		if (logger == null) {
			String packageName = getClass().getPackage().getName();
			// The logger takes the package name, and its resource bundle is that name plus the
			// last segment. For example, com.ibm.notes.explorer.navigator gives the bundle
			// com.ibm.notes.explorer.navigator.navigator. If that bundle is missing,
			// Logger.getLogger throws.
			logger = Logger.getLogger(packageName, packageName + "." + packageName.substring(packageName.lastIndexOf('.') + 1));
		}
		return logger;
	}
	
	/**
	 * Gets a localized (internationalized) resource string.
	 * @param key the resource key.
	 * @return the localized string for the key.
	 */
	public String getResourceString(String key) {
		return Activator.getResourceString(key);
	}
	
	/**
	 * Gets the tree.
	 * @return the tree.
	 */
	public NavigatorTree getTree() {
		// The tree is built on the first request, not in the constructor. Later calls return the
		// same instance.
		if (tree == null) {
			tree = new NavigatorTree(this);
		}
		return tree;
	}
	
	/**
	 * Gets the state file.
	 * @return the state file.
	 */
	public NavigatorState getStateFile() {
		return stateFile;
	}
	
	/**
	 * Gets the viewer.
	 * @return the viewer.
	 */
	public NavigatorTreeViewer getViewer() {
		return viewer;
	}
	
	/**
	 * Gets the containing view part.
	 * @return the containing view part.
	 */
	public NavigatorViewPart getViewPart() {
		return viewPart;
	}
}
