/*
 * Adds two retrieve submenus, recent and demo, to the base browser. Their Swing menus are looked
 * up in the inherited saved-menus map under two key constants. Each setter replaces the actions of
 * one of these submenus.
 */
package edu.belsavel.apt.view;

import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.util.TinaActionList;
import edu.belsavel.tina.view.TinaBrowser;

import java.util.List;

import javax.swing.Action;

public class AptBrowser extends TinaBrowser {

	/**
	 * These strings must match keys in fSavedMenusMap, or the submenus get whatever that map
	 * returns for a missing key.
	 */
	public static final String RECENT_RETRIEVE_ACTIONS = "_Recent Retrieve from BelsaVel Actions";
	public static final String DEMO_RETRIEVE_ACTIONS = "_Demo Retrieve from BelsaVel Actions";

	private final TinaBrowserMenu fRecentRetrieves;
	private final TinaBrowserMenu fDemoRetrieves;

	public AptBrowser(TinaController aTinaController, TinaActionList aTinaActionList) {
		super(aTinaController, aTinaActionList);
		fRecentRetrieves = new TinaBrowserMenu();
		// Both menu wrappers exist only after super returns, because the saved-menus map they read
		// is filled by then.
		fDemoRetrieves = new TinaBrowserMenu();
		// Both menus are taken from fSavedMenusMap under these constant keys after super has run.
		fRecentRetrieves.setJMenu(fSavedMenusMap.get(AptBrowser.RECENT_RETRIEVE_ACTIONS));
		fDemoRetrieves.setJMenu(fSavedMenusMap.get(AptBrowser.DEMO_RETRIEVE_ACTIONS));
	}

	public void setRecentRetrieveFromBelsavelActions(List<? extends Action> actions) {
		// Each call replaces the menu's current actions with the given list rather than appending
		// to them.
		fRecentRetrieves.resetMenuActions(actions, "RetrieveRecentPropId");
	}

	public void setDemoRetrieveFromBelsavelActions(List<? extends Action> actions) {
		fDemoRetrieves.resetMenuActions(actions, "RetrieveDemoPropId");
	}
}
