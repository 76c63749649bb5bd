/*
 * Declares a screen whose behaviour comes entirely from HalamanSederhana.
 */
package co.obrovo;

public class SettingsActivity extends HalamanSederhana {
}
