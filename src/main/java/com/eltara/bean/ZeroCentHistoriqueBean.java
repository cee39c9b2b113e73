/*
 * Carries one history entry as six strings: a date, an hour, and two title-and-line pairs. Values
 * are stored exactly as given, with no parsing or checks, so any of them may be null or empty.
 */
package com.eltara.bean;

public class ZeroCentHistoriqueBean {

   private String date;
   private String heure;
   private String titre1;
   private String ligne1;
   private String titre2;
   private String ligne2;
   /**
    * Arguments map in order to date, hour, first title, first line, second title, second line, so
    * swapping two of them moves text between the pairs.
    */
   public ZeroCentHistoriqueBean(String date, String heure, String titre1 ,
	String ligne1, String titre2, String ligne2 ) {
		super();
		this.date = date;
		this.heure = heure;
		this.titre1 = titre1;
		this.ligne1 = ligne1;
		this.titre2 = titre2;
		this.ligne2 = ligne2;
	}
public String getDate() {
	return date;
}
public void setDate(String date) {
	this.date = date;
}
public String getHeure() {
	return heure;
}
public void setHeure(String heure) {
	this.heure = heure;
}
public String getTitre1() {
	return titre1;
}
public void setTitre1(String titre1) {
	this.titre1 = titre1;
}
public String getLigne1() {
	return ligne1;
}
public void setLigne1(String ligne1) {
	this.ligne1 = ligne1;
}
public String getTitre2() {
	return titre2;
}
public void setTitre2(String titre2) {
	this.titre2 = titre2;
}
public String getLigne2() {
	return ligne2;
}
public void setLigne2(String ligne2) {
	this.ligne2 = ligne2;
}
}
