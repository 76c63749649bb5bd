/*
 * Screen that shows the plain titled page of HalamanSederhana.
 */
package co.obrovo;

public class LoginActivity extends HalamanSederhana {
}
