package de.quasavik.util.xml;

/**
 * Helper class to ease indentation of nested elements.
 */
public class Indentation {
    private String particle;
    private StringBuffer indentation;
    
    /**
     * Default constructor which will generate a two-space indentation.
     */
    public Indentation() {
        this("  ");
    }
    
    /**
     * Constructs an Indentation object. The particle parameter specifies
     * the increment to be applied.
     * @param particle
     */
    public Indentation(String particle) {
        // An empty particle would make increase and decrease do nothing, so it is rejected.
        if (particle == null || particle.length() < 1) {
            throw new IllegalArgumentException("Missing or empty indentation particle passed to constructor");
        }
        indentation = new StringBuffer();
        this.particle = particle;
    }
    
    /**
     * Increases indentation by the specified particle.
     */
    public void increase() {
        indentation.append(particle);
    }
    
    /**
     * Decreases indentation by the specified particle.
     */
    public void decrease() {
        int ilen = indentation.length();
        int plen = particle.length();
        if (ilen >= plen) {
            // Never shrinks below zero; extra decreases are ignored.
            indentation.setLength(ilen - plen);
        }
    }
    
    /**
     * Returns a string representing the current indentation size.
     * @return java.lang.String
     */
    public String getIndentation() {
        return indentation.toString();
    }
}
