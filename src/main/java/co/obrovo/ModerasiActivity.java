/*
 * Screen that shows the plain titled page of HalamanSederhana.
 */
package co.obrovo;

public class ModerasiActivity extends HalamanSederhana {
}
