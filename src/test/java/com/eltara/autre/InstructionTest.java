/*
 * Checks that the instructions screen has five pages in its pager and that the page indicator
 * shows "n / 5" as the current page changes.
 */
package com.eltara.autre;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.text.Html;
import android.widget.TextView;

import com.eltara.Ecrans;
import com.eltara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionTest {

	@Test
	public void cinqPagesEtLIndicateurNSurCinq() {
		Instruction instruction = Ecrans.ouvrir(Instruction.class).get();
		ViewPager pager = (ViewPager) instruction.findViewById(R.id.viewpager1);
		TextView indicateur = (TextView) instruction.findViewById(R.id.pageIndicator);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("1 / 5", indicateur.getText().toString());
		// Index 4 is the fifth page, so the indicator reads index plus one over the count, "5 /
		// 5".
		pager.setCurrentItem(4);
		assertEquals("5 / 5", indicateur.getText().toString());
		// The last page's text view is found through the pager and must show instruction_p1
		// rendered from HTML to plain text.
		TextView derniere = (TextView) pager.findViewById(R.id.instruction_p1);
		assertEquals(Html.fromHtml(instruction.getString(R.string.instruction_p1)).toString(),
				derniere.getText().toString());
	}

}
