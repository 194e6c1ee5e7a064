/*
 * Stands in for an XML attribute set when a view is built in code. It reports zero attributes,
 * every name or string lookup answers null, and every typed lookup hands back the caller's
 * default, so the view's constructor falls back entirely on its own defaults.
 */
package br.com.dr.assistenciatecnica.consultor.atendimento.negociacao;

import android.util.AttributeSet;

/**
 * An empty attribute set for a PacoteIndividual built in code: no attributes, every lookup gives
 * its default.
 */
public class PacoteIndividualAttributes implements AttributeSet {

	/**
	 * With a count of 0, a caller that loops over the indexes never reaches the index-based
	 * getters below; if one is called anyway it answers null, 0 or the default rather than
	 * throwing.
	 */
	public int getAttributeCount() { return 0; }
	public String getAttributeName(int index) { return null; }
	public String getAttributeValue(int index) { return null; }
	public String getAttributeValue(String namespace, String name) { return null; }
	public String getPositionDescription() { return null; }
	public int getAttributeNameResource(int index) { return 0; }
	/**
	 * Every typed getter echoes defaultValue, so getAttributeIntValue(ns, "x", 7) returns 7.
	 */
	public int getAttributeListValue(String namespace, String attribute, String[] options, int defaultValue) { return defaultValue; }
	public boolean getAttributeBooleanValue(String namespace, String attribute, boolean defaultValue) { return defaultValue; }
	public int getAttributeResourceValue(String namespace, String attribute, int defaultValue) { return defaultValue; }
	public int getAttributeIntValue(String namespace, String attribute, int defaultValue) { return defaultValue; }
	public int getAttributeUnsignedIntValue(String namespace, String attribute, int defaultValue) { return defaultValue; }
	public float getAttributeFloatValue(String namespace, String attribute, float defaultValue) { return defaultValue; }
	public int getAttributeListValue(int index, String[] options, int defaultValue) { return defaultValue; }
	public boolean getAttributeBooleanValue(int index, boolean defaultValue) { return defaultValue; }
	public int getAttributeResourceValue(int index, int defaultValue) { return defaultValue; }
	public int getAttributeIntValue(int index, int defaultValue) { return defaultValue; }
	public int getAttributeUnsignedIntValue(int index, int defaultValue) { return defaultValue; }
	public float getAttributeFloatValue(int index, float defaultValue) { return defaultValue; }
	/**
	 * There is no id, class or style attribute, and the style answers 0, which is never a valid
	 * resource id.
	 */
	public String getIdAttribute() { return null; }
	public String getClassAttribute() { return null; }
	public int getIdAttributeResourceValue(int defaultValue) { return defaultValue; }
	public int getStyleAttribute() { return 0; }
}
