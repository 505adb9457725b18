/*
 * Shared helpers for the update steps: a time-based folder name, sleeping a given or fixed number
 * of seconds, MessageFormat substitution, and turning the server's XML answer into a d.a flag.
 */
package es.zensavia.transport.updater.util;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utilidades comunes de los pasos de actualización.
 */
public final class e {

    /** Espera tras instalar la aplicación, en segundos. */
    private static final int ESPERA_INSTALACION = 5;

    private e() {
    }

    /** @return nombre de una carpeta nueva, a partir de la fecha y hora actuales */
    public static String a() {
        // Seventeen digits from year down to milliseconds, so names sort by time; two calls in the
        // same millisecond give the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    /**
     * Espera el número de segundos dado.
     * @param segundos segundos de espera
     */
    public static void a(final int segundos) {
        try {
            // The 1000L factor makes the product long, so large second counts do not overflow int.
            Thread.sleep(segundos * 1000L);
        } catch (InterruptedException ex) {
            // An interrupt ends the wait early; it is restored on the thread rather than thrown,
            // so the caller sees a normal return.
            Thread.currentThread().interrupt();
        }
    }

    /** Espera a que termine la instalación de la aplicación. */
    public static void b() {
        a(ESPERA_INSTALACION);
    }

    /**
     * Da formato a un patrón con los valores dados.
     * @param patron patrón, con {0}, {1}... en el lugar de cada valor
     * @param valores valores
     * @return el texto
     */
    public static String a(final String patron, final String[] valores) {
        // The cast passes the array as the varargs list, e.g. ("{0}-{1}", ["transporte", "1.2.0"])
        // gives transporte-1.2.0; a single quote in patron escapes, so a literal one must be
        // doubled.
        return MessageFormat.format(patron, (Object[]) valores);
    }

    /**
     * Lee la respuesta XML del servidor: {@code <actualizacion><aplicable>true</aplicable></actualizacion>}.
     * @param xml respuesta del servidor
     * @return la respuesta
     */
    public static es.zensavia.transport.updater.d.a a(final String xml)
            throws IOException, SAXException, ParserConfigurationException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        final Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        // Only the first aplicable element anywhere counts; a missing one or text other than true,
        // ignoring case and surrounding spaces, gives false, e.g. " TRUE " gives true and "yes"
        // false.
        final NodeList aplicable = doc.getElementsByTagName("aplicable");
        return new es.zensavia.transport.updater.d.a(aplicable.getLength() > 0
                && Boolean.parseBoolean(aplicable.item(0).getTextContent().trim()));
    }
}
