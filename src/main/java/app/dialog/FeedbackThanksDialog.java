package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ralladex.bonustradesimulator.R;

import d.b.c.q;

public class FeedbackThanksDialog extends q implements DialogInterface.OnClickListener
{
	@Override
	public Dialog g0(Bundle savedInstanceState)
	{
		d.b.c.g_2.a b = new d.b.c.g_2.a(e());
		View v = e().getLayoutInflater().inflate(R.layout.dialog_thanks_for_feedback, null);
		b.e(v);
		b.d(android.R.string.ok, this);
		return b.a();
	}

	/**
	 * The OK button needs no action here, so this handler is intentionally empty.
	 */
	@Override public void onClick(DialogInterface dialog, int which) { }
}
