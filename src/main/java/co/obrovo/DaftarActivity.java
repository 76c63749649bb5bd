/*
 * Extends HalamanSederhana and adds no behaviour of its own.
 */
package co.obrovo;

public class DaftarActivity extends HalamanSederhana {
}
