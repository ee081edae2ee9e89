// Stand-in for the support library's AlertDialog: wraps a framework android.app.AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

/**
 * The support library's AlertDialog extends AppCompatDialog, but this class is no Dialog at all:
 * it offers only the listed calls, each forwarded to a framework AlertDialog.
 */
public class AlertDialog
{
	private final android.app.AlertDialog dialog;

	AlertDialog(android.app.AlertDialog dialog)
	{
		this.dialog = dialog;
	}

	public void show()
	{
		dialog.show();
	}

	public void dismiss()
	{
		dialog.dismiss();
	}

	public ListView getListView()
	{
		return dialog.getListView();
	}

	public void setCanceledOnTouchOutside(boolean cancel)
	{
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public static class Builder
	{
		private final android.app.AlertDialog.Builder builder;

		public Builder(Context context)
		{
			builder = new android.app.AlertDialog.Builder(context);
		}

		public Builder setTitle(CharSequence title)
		{
			builder.setTitle(title);
			return this;
		}

		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener)
		{
			builder.setSingleChoiceItems(items, checkedItem, listener);
			return this;
		}

		public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener)
		{
			builder.setMultiChoiceItems(items, checkedItems, listener);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			builder.setNegativeButton(text, listener);
			return this;
		}

		public AlertDialog create()
		{
			return new AlertDialog(builder.create());
		}
	}
}
