/*
 * Wraps one String that is set once in the constructor and read through getValue.
 */
package br.org.velsaren.transmissao.values;

public class ValueHolder {
    private String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
