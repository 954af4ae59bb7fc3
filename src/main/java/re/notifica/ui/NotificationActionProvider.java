package re.notifica.ui;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.Gravity;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import re.notifica.model.NotificareAction;

/**
 * The ActionProvider that shows a dropdown button with the notification's actions as sub menu.
 */
public class NotificationActionProvider extends ActionProvider {

	// actions shown in the sub menu
	private ArrayList<NotificareAction> actions;

	/**
	 * Returns the list of actions.
	 * 
	 * @return the actions
	 */
	public ArrayList<NotificareAction> getActions() {
		return this.actions;
	}

	/**
	 * Sets the new list of actions.
	 * 
	 * @param actions
	 *            the actions to set
	 */
	public void setActions(ArrayList<NotificareAction> actions) {
		this.actions = actions;
	}

	/**
	 * Instantiates a new Notification Action Provider.
	 * 
	 * @param context
	 *            the context
	 */
	public NotificationActionProvider(Context context) {
		super(context);
	}

	@Override
	public View onCreateActionView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setAddStatesFromChildren(true);
		layout.setFocusable(true);

		Button button = new Button(getContext());
		button.setBackgroundResource(android.R.drawable.btn_dropdown);
		button.setWidth(32);
		button.setHeight(32);
		button.setGravity(Gravity.CENTER);

		layout.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return layout;
	}

	@Override
	public boolean hasSubMenu() {
		// Always reports a sub menu, so onPrepareSubMenu runs each time the menu opens.
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Clearing first keeps repeated openings from stacking duplicate items.
		subMenu.clear();
		// Item id and order both equal the action's index in the list, so a selected item maps
		// straight back to its action; actions must be set before the menu opens.
		int i = 0;

		// available actions
		for (NotificareAction action : actions) {
			subMenu.add(0, i, i, action.getLabel());
			i++;
		}
	}

}
