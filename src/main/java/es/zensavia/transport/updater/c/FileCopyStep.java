/*
 * Copies one file as a step of type g: the file from the request's f() is copied onto the file
 * from its e(), and an IOException is rethrown wrapped in i together with this step.
 */
package es.zensavia.transport.updater.c;

import es.zensavia.transport.updater.g;
import es.zensavia.transport.updater.i;
import es.zensavia.transport.updater.a.a;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCopyStep implements g {

    private static final Logger log = LoggerFactory.getLogger(FileCopyStep.class);

    @Override
    public final boolean a(a request) {
        try {
            final File dest = request.e();
            final File src = request.f();
            log.info(c$l.H(""));
            FileUtils.copyFile(src, dest);
            // Reached only when the copy finished without an IOException.
            return true;
        } catch (IOException e) {
            throw new i(this, e);
        }
    }

}
