/*
 * Builds the main tab screen. onCreate takes the TabHost from the custom_menu_bar layout, and each
 * addOnglet call registers one tab with an inflated icon-and-text indicator and an Intent that
 * names its screen class as the content. Tabs keep the order of the calls, so index 0 is the
 * chronometer screen and index 5 the goodies screen. The tests select tabs by these indexes and
 * match screens by the class name in each tab's Intent.
 */
package com.eltara;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltara.autre.Goodies;
import com.eltara.autre.Instruction;
import com.eltara.autre.Reglage;
import com.eltara.chrono.ChronoActivity;
import com.eltara.gg.GgActivity;
import com.eltara.onboard.OnboardActivity;

/**
 * Menu principal : un onglet par écran. Les écrans tournent dans ce menu, d'où leurs appels à
 * getParent().
 */
public class CustomMenuBar extends TabActivity {

	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_menu_bar);
		// tabHost must be set before the first addOnglet call, because every tab is added through
		// it.
		tabHost = getTabHost();

		addOnglet("chrono", R.string.menuChrono, R.drawable.chrono_left_icon, ChronoActivity.class);
		addOnglet("gg", R.string.menuGg, R.drawable.mask_accel, GgActivity.class);
		addOnglet("onboard", R.string.menuOnBoard, R.drawable.camera_on, OnboardActivity.class);
		addOnglet("reglage", R.string.autreReglage, R.drawable.reglage, Reglage.class);
		addOnglet("instruction", R.string.autreInstruction, R.drawable.apropos, Instruction.class);
		addOnglet("goodies", R.string.autre_goodies, R.drawable.goodies, Goodies.class);
	}

	/**
	 * Ajoute un onglet dont l'indicateur est gonflé depuis le layout onglet.
	 */
	private void addOnglet(String tag, int texte, int icone, Class<?> ecran) {
		// Each tab gets a fresh indicator view; inflating with a null parent leaves it unattached
		// until addTab places it in the tab bar.
		View onglet = LayoutInflater.from(this).inflate(R.layout.onglet, null);
		((ImageView) onglet.findViewById(R.id.ongletIcon)).setImageResource(icone);
		((TextView) onglet.findViewById(R.id.ongletText)).setText(texte);
		// With an Intent as content, the TabHost starts the screen class itself when the tab is
		// shown, instead of taking a view built here.
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(onglet)
				.setContent(new Intent(this, ecran)));
	}

}
