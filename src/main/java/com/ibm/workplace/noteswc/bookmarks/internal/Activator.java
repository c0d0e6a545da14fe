/*
 * Lifecycle plugin for the bookmarks bundle, kept as a static singleton. On start it stores the
 * bundle context, adds a workspace launcher item when the notes.explorer system property is
 * "enabled", and, except on macOS, sets the hover text of the first SButton among the launcher
 * controls. Resource strings come lazily from the bundle context, and the dispatcher service is
 * looked up once and cached statically.
 */
package com.ibm.workplace.noteswc.bookmarks.internal;

import com.ibm.rcp.swt.swidgets.SButton;
import com.ibm.rcp.ui.launcher.LauncherContributionItem;
import com.ibm.rcp.ui.launcher.LauncherManager;
import com.ibm.rcp.ui.launcher.PerspectiveLauncherContributionItem;
import com.ibm.workplace.notes.ipc.IDispatcherService;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The main plugin class
 */
public class Activator extends AbstractUIPlugin
{
    public static final String PLUGIN_ID              = "com.ibm.notes.client.bookmarks";//$NON-NLS-1$

	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null after stop.
	 */
	private static Activator plugin;

    /**
     * Assigned in start; the resource bundle and dispatcher lookups both need start to have run
     * first.
     */
    private BundleContext     _context;

    private ResourceBundle resourceBundle;

    /**
     * Once non-null, every later getDispatcherService call returns this cached instance without a
     * new lookup.
     */
    public static IDispatcherService s_dispService =null;


    public Activator()
    {
        plugin = this;
    }
    
    public void start( BundleContext context ) throws Exception
    {
        super.start( context );
        _context = context;
        
        // Only the exact, case-sensitive value "enabled" adds the item; an unset property yields
        // null, which the check handles.
        String notesExplorer = System.getProperty("notes.explorer");
        if ( notesExplorer!=null && notesExplorer.equals("enabled")){
            LauncherManager.getInstance().add(notesExplorerLaunchItem());
        }
        
        String os = Platform.getOS();
        
        if ( !os.equalsIgnoreCase( "macosx" ) )
        {
        	// Set the hover text of the first SButton among the launcher controls
        	Control controls[] = LauncherManager.getInstance().getControls();
        	for (int i = 0; i < controls.length; i++)
        	{
        		if ( controls[i] instanceof SButton )
        		{
        			SButton sbutton = (SButton) controls[i];
        			sbutton.setToolTipText( Activator.getResourceString("com.ibm.notes.open_sbutton_hover_text") );
        			// Stopping here means only the first SButton gets the hover text.
        			break;
        		}
        	}
        }
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop( BundleContext context ) throws Exception
	{
		super.stop( context );
		plugin = null;
	}

	public static Activator getDefault()
	{
		return plugin;
	}
	
    public static String getResourceString(String key)
    {
        // Requires an existing plugin instance, since getDefault is dereferenced directly.
        ResourceBundle bundle = getDefault().getResourceBundle();
        try
        {
            // A missing bundle or missing key returns the key itself, so a lookup of an absent key
            // shows that key as the text.
            return (bundle != null) ? bundle.getString(key) : key;
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }
    
    /**
     * Returns the plug-in's resource bundle,
     */
    public ResourceBundle getResourceBundle()
    {
        // Stays null and is retried on each call until start has stored a context.
        if (this.resourceBundle == null && _context!=null ){
            Bundle b = _context.getBundle();
            if (b != null)
            	resourceBundle = Platform.getResourceBundle( b );
        }
        return this.resourceBundle;
    }	
    
    
	/**
	 * Looks up the dispatcher service once from the bundle context.
	 * @return IDispatcherService
	 */
	public IDispatcherService getDispatcherService()
	{
		if ( null == s_dispService )
		{
			synchronized( plugin )
			{
				String dispName = IDispatcherService.class.getName();
				ServiceReference ref = _context.getServiceReference( dispName );
				if ( ref != null )
				{
					s_dispService = (IDispatcherService) _context.getService( ref );
				}
				else
				{
					// Nothing is cached on failure, so the method returns null and the next call
					// retries the lookup.
					System.err.println( "ERROR: Service Reference is null: " + dispName ); //$NON-NLS-1$
				}
			}
		}
		return s_dispService;
	}
		
    private LauncherContributionItem notesExplorerLaunchItem(){
        ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, "icons/workspace.png");
                
    	PerspectiveLauncherContributionItem mi = new PerspectiveLauncherContributionItem();
    	mi.setId("com.ibm.notes.workspace.WorkspacePerspective"); 		
    	mi.setLabel(Activator.getResourceString("com.ibm.notes.explorer.workspace.notes_explorer")); 		
    	mi.setPerspectiveId("com.ibm.notes.explorer.workspace.WorkspacePerspective");
    	mi.setAutoStart("false");
    	// The same icon serves as the small, medium and large image.
    	mi.setImageDescriptor(descriptor);
    	mi.setImageDescriptorMedium(descriptor);
    	mi.setImageDescriptorLarge(descriptor);
    	return mi;
    }

}
