package de.quasavik.util.xml;

import de.quasavik.util.SystemProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Stack;

/**
 * Simple text based xml writer
 *
 */
public class XMLWriter {
    private static final String DEFAULT_INDENTATION = "  ";
    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final String DEFAULT_XML_VERSION = "1.0";
    private static final String eol = SystemProperties.getLineSeparator();
    private static final int USE_STREAM = 1;
    private static final int USE_WRITER = 2;
    private OutputStream stream;
    private Writer writer;
    private Indentation indentation;
    private boolean indent = false;
    private Stack<ElementType> elementStack;
    private String xmlVersion = DEFAULT_XML_VERSION;
    private String encoding = DEFAULT_ENCODING;
    private int use;
    
    /**
     * Initializes the writer to write into the file denoted by filename. The
     * file will be created if it does not exist or overwritten if it does.
     * 
     * @param filename
     * @param indentation
     *            if null no indentation will be done to prettify the output
     * @throws FileNotFoundException
     *             if the file exists but is a directory rather than a regular
     *             file, does not exist but cannot be created, or cannot be
     *             opened for any other reason
     * @throws IllegalArgumentException
     *             if the filename parameter is null or the String object passed
     *             represents an empty string
     */
    public XMLWriter(String filename, String indentation) throws FileNotFoundException, IllegalArgumentException {
        if (filename == null || filename.trim().length() < 1) {
            throw new IllegalArgumentException("Filename missing or empty");
        }
        OutputStream stream = new FileOutputStream(new File(filename));
        init(stream, indentation);
    }
    
    /**
     * Initializes the writer to write into the file denoted by filename. The
     * file will be created if it does not exist or overwritten if it does.
     * The default indentation will be used.
     * 
     * @param filename
     * @throws FileNotFoundException
     *             if the file exists but is a directory rather than a regular
     *             file, does not exist but cannot be created, or cannot be
     *             opened for any other reason
     * @throws IllegalArgumentException
     *             if the filename parameter is null or the String object passed
     *             represents an empty string
     */
    public XMLWriter(String filename) throws FileNotFoundException {
        this(filename, DEFAULT_INDENTATION);
    }

    /**
     * Initializes the writer to write to the given stream (instead of a File). 
     * If indentation is not null pretty printing will be done.
     * 
     * @param stream
     * @param indentation
     *            if null no indentation will be done to prettify the output
     */
    public XMLWriter(OutputStream stream, String indentation) {
        init(stream, indentation);
    }
    
    /**
     * Initializes the writer to write to the given stream (instead of a File). 
     * Pretty printing will be done using the default indentation.
     * 
     * @param stream
     */
    public XMLWriter(OutputStream stream) {
        this(stream, DEFAULT_INDENTATION);
    }
    
    /**
     * Initializes the writer to write to the given writer (instead of a File). 
     * If indentation is not null pretty printing will be done.
     *
     * @param writer
     * @param indentation
     */
    public XMLWriter(Writer writer, String indentation) {
        init(writer, indentation);
    }
    
    /**
     * Initializes the writer to write to the given writer (instead of a File). 
     * Pretty printing will be done using the default indentation.
     *
     * @param writer
     */
    public XMLWriter(Writer writer) {
        this(writer, DEFAULT_INDENTATION);
    }
    
    private void init(Object out, String indentation) {
        if (out == null) {
            throw new IllegalArgumentException();
        }
        // Exactly one target is set; use decides which one write() sends to.
        if (out instanceof OutputStream) {
            stream = (OutputStream)out;
            use = USE_STREAM;
        }
        if (out instanceof Writer) {
            writer = (Writer)out;
            use = USE_WRITER;
        }
        // A null indentation leaves indentation null and indent false, so later setIndent(true)
        // throws in writeIndentation.
        if (indentation != null) {
            this.indentation = new Indentation(indentation);
            indent = true;
        }
        elementStack = new Stack<ElementType>();
    }
    
    /**
     * Writes the xml declaration to the stream
     * @see de.quasavik.util.xml.XMLConstructs#getXMLDeclaration(String, String)
     * @param xmlVersion
     * @param encoding
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public void startDocument(String xmlVersion, String encoding) throws UnsupportedEncodingException, IOException {
        this.xmlVersion = xmlVersion != null ? xmlVersion : DEFAULT_XML_VERSION;
        this.encoding = encoding != null ? encoding : DEFAULT_ENCODING;
        // The encoding chosen here also governs byte conversion for stream targets, so it must be
        // set before any other output.
        write(XMLConstructs.getXMLDeclaration(this.xmlVersion, this.encoding) + eol);
    }
    
    /**
     * Writes the xml declaration to the stream
     * @see de.quasavik.util.xml.XMLConstructs#getXMLDeclaration(String, String)
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public void startDocument() throws UnsupportedEncodingException, IOException {
        startDocument(DEFAULT_XML_VERSION, DEFAULT_ENCODING);
    }
    
    /**
     * Closes any open xml element.
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public void endDocument() throws UnsupportedEncodingException, IOException {
        while (!elementStack.isEmpty()) {
            endElement();
        }
    }
    
    public void startElement(ElementType element) throws UnsupportedEncodingException, IOException {
        // The element is kept so endElement and endDocument can write the matching end tag later.
        elementStack.push(element);
        writeIndentation();
        write(element.getStartTag() + eol);
        if (indentation != null) {
            indentation.increase();
        }
    }
    
    public void addElement(ElementType element) throws UnsupportedEncodingException, IOException {
        writeIndentation();
        write(element.toXML() + eol);
    }
    
    public void addElement(String name, String chars) throws UnsupportedEncodingException, IOException {
        ElementType elem = new ElementType(name);
        elem.addChars(chars);
        writeIndentation();
        write(elem.toXML() + eol);
    }
    
    public void endElement() throws UnsupportedEncodingException, IOException {
        if (!elementStack.isEmpty()) {
            if (indentation != null) {
                // Indentation is reduced before writing so the end tag lines up with its start
                // tag.
                indentation.decrease();
            }
            writeIndentation();
            ElementType element = elementStack.pop();
            write(element.getEndTag() + eol);
        }
    }
    
    public void addProcessingInstruction(ProcessingInstruction pi) throws UnsupportedEncodingException, IOException {
        if (pi != null) {
            write(pi.toXML() + eol);
        }
    }
    
    public void addProcessingInstruction(String pi) throws UnsupportedEncodingException, IOException {
        if (pi != null) {
            write(pi + eol);
        }
    }
    
    private void write(String chars) throws UnsupportedEncodingException, IOException {
        switch (use) {
           case USE_STREAM:
               // Nothing is flushed or closed here; the caller owns the stream or writer.
               stream.write(chars.getBytes(encoding));
               break;
           case USE_WRITER:
               writer.write(chars);
               break;
        }
    }

    private void writeIndentation() throws UnsupportedEncodingException, IOException {
        if (indent) {
            write(indentation.getIndentation());
        }
    }
    
    public void insertFromFile(File file) throws IOException {
        if (file != null) {
            // The file is read in the encoding of the document being written.
            LineNumberReader reader = new LineNumberReader(new FileReader(file, Charset.forName(encoding)));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each inserted line gets the current indentation, on top of any it already has.
                    writeIndentation();
                    write(line);
                    write(eol);
                }
            } finally {
                reader.close();
            }
        }
    }
    
    public void insertFromString(String xmlContent) throws IOException {
        if (xmlContent != null) {
            LineNumberReader reader = new LineNumberReader(new StringReader(xmlContent));
            String line;
            while ((line = reader.readLine()) != null) {
                writeIndentation();
                write(line);
                write(eol);
            }
            reader.close();
        }
    }

    /**
     * @return boolean
     */
    public boolean isIndent() {
        return indent;
    }
    
    /**
     * @param b
     */
    public void setIndent(boolean b) {
        indent = b;
    }
    
    /**
     * @return java.lang.String
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * @return Indentation
     */
    public Indentation getIndentation() {
        return indentation;
    }
    
    /**
     * @return OutputStream
     */
    public OutputStream getStream() {
        return stream;
    }
    
    /**
     * @return int
     */
    public int getUse() {
        return use;
    }
    
    /**
     * @return Writer
     */
    public Writer getWriter() {
        return writer;
    }

    /**
     * @return java.lang.String
     */
    public String getXmlVersion() {
        return xmlVersion;
    }
}
