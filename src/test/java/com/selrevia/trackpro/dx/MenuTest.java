/*
 * Checks the side menu grid and the screens it opens after a demo login. It covers the six tiles'
 * names and the logout icon, back closing the open menu, and the intent each item starts. It also
 * covers Contact Us validation before it builds an email chooser, and the four About Us headings.
 * pick only peeks at the started intent, so a test can still pass it to next to start that screen.
 */
package com.selrevia.trackpro.dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MenuTest extends AppTestBase
{
	static GridView openMenu(Activity activity)
	{
		activity.findViewById(R.id.imageView1).performClick();
		// Lets 300 ms of looper time pass for the menu to open before the grid is read.
		idleFor(300);
		return (GridView) activity.findViewById(R.id.gridView1);
	}

	static Intent pick(Activity activity, int item)
	{
		openMenu(activity).performItemClick(null, item, item);
		idleFor(300);
		return shadowOf(activity).peekNextStartedActivity();
	}

	@Test
	public void sideMenuListsItsItemsAndOpensEachScreen()
	{
		MainActivity main = loginDemo();
		GridView menu = openMenu(main);
		String[] names = { "Vehicle List", "Geo Search", "Documents", "Contact Us", "About Us", "Logout" };
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(6, menu.getCount());
		for (int i = 0; i < 6; i++)
			assertEquals(names[i], ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.textView1)).getText().toString());
		// Robolectric records which resource a drawable came from, so the last tile is checked
		// against icon_logout.
		assertEquals(R.drawable.icon_logout, shadowOf(((ImageView) menu.getAdapter().getView(5, null, menu).findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		
		// Back closes the open menu
		assertTrue(main.helper.isShown());
		// helper is shown after openMenu, and back hides it rather than leaving the activity.
		main.onBackPressed();
		idleFor(300);
		assertTrue(!main.helper.isShown());
		
		main.list.expandGroup(1);
		Intent list = pick(main, 0);
		assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
		// Vehicle List restarts MainActivity with CLEAR_TOP and SINGLE_TOP, reusing the instance
		// on top, and picking it also collapses group 1 and closes the menu.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, list.getFlags());
		assertFalse(main.list.isGroupExpanded(1));
		assertTrue(!main.helper.isShown());
		
		assertEquals(DocumentsActivity.class.getName(), pick(main, 2).getComponent().getClassName());
		assertEquals(ContactUsActivity.class.getName(), pick(main, 3).getComponent().getClassName());
		assertEquals(AboutUsActivity.class.getName(), pick(main, 4).getComponent().getClassName());
	}

	static String send(ContactUsActivity contact, String subject, String message)
	{
		type(contact, R.id.editTextSubject, subject);
		type(contact, R.id.editTextMessage, message);
		// textView2 sends; the result is the message of the latest dialog.
		contact.findViewById(R.id.textView2).performClick();
		return dialogMessage();
	}

	@Test
	public void contactUsChecksTheMessageThenSendsAnEmail()
	{
		MainActivity main = loginDemo();
		// pick leaves the intent queued, and next consumes it to start ContactUsActivity.
		pick(main, 3);
		ContactUsActivity contact = next(main, ContactUsActivity.class);
		
		assertEquals("Please enter Subject", send(contact, "", "The map does not refresh."));
		assertEquals("Please enter Message", send(contact, "Refresh", ""));
		// "Too short" has 9 characters, under the 20-character minimum; "The map does not
		// refresh." has 25 and passes.
		assertEquals("Message should be atleast 20 characters long.", send(contact, "Refresh", "Too short"));
		
		send(contact, "Refresh", "The map does not refresh.");
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send Email", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The email goes to two recipients and carries the subject and message unchanged.
		assertEquals(2, email.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertEquals("Refresh", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("The map does not refresh.", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutUsListsTheFourHeadingsInOrder()
	{
		MainActivity main = loginDemo();
		pick(main, 4);
		AboutUsActivity about = next(main, AboutUsActivity.class);
		
		ListView list = (ListView) about.findViewById(R.id.listView1);
		String[] headings = { "About Velocar", "The Velocar Advantage", "Our Products", "Our Partners" };
		assertEquals(4, list.getCount());
		for (int i = 0; i < 4; i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(headings[i], ((TextView) row.findViewById(R.id.textView1)).getText().toString());
			// Each heading has non-empty body text in textView2.
			assertFalse(((TextView) row.findViewById(R.id.textView2)).getText().toString().isEmpty());
		}
	}
}
