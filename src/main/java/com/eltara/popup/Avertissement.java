package com.eltara.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eltara.CustomMenuBar;
import com.eltara.R;

/**
 * 
 * Cette activité permet d'afficher un simple message d'avertissement à
 * l'utilisateur.
 * 
 */
public class Avertissement extends Activity {

	/**
	 * Variables et constantes nécessaires
	 */
	private Intent intent;

	/**
	 * Création de l'activité
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avertissement);
		intent = new Intent(Avertissement.this, CustomMenuBar.class);
		Button button = (Button) findViewById(R.id.buttonCloseWarning);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing after starting the menu keeps Back from returning to this warning.
				startActivity(intent);
				Avertissement.this.finish();
			}

		});
	}

}
