/*
 * About screen; it adds nothing of its own to HalamanSederhana.
 */
package co.obrovo;

public class AboutActivity extends HalamanSederhana {
}
