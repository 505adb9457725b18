/*
 * Builds handler lists, extracts zip archives into a folder, and scans folders or string arrays
 * for file paths; unzip aborts on any entry resolving outside the destination.
 */
package es.zensavia.transport.updater;

import es.zensavia.transport.updater.a.a;
import es.zensavia.transport.updater.c.DirectoryRestorer;
import es.zensavia.transport.updater.c.ScriptUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;

public class ArchiveUtils {

	/**
	 * DirectoryRestorer is added before ScriptUpdater when both checks pass; if neither passes the
	 * list is empty.
	 */
	public static List createHandlers(a context){
		final List lista=new ArrayList();
		if(context.q()){
			lista.add(new DirectoryRestorer());
		}
		if(context.p()){
			lista.add(new ScriptUpdater());
		}
		return lista;
	}
	
	@SneakyThrows
	public static void unzip(File src_archive,File dest_folder){
		try(FileInputStream fis=new FileInputStream(src_archive)){
			try(ZipInputStream archive=new ZipInputStream(fis)){
				// The canonical base lets the prefix check compare resolved paths, with ".."
				// segments and symlinks already resolved.
				final Path base=new File(new StringBuilder().append(dest_folder).append(File.separator).toString()).getCanonicalFile().toPath();
				for(ZipEntry entry=archive.getNextEntry();entry!=null;entry=archive.getNextEntry()){
					final String name=entry.getName();
					final File f=new File(new StringBuilder().append(dest_folder).append(File.separator).append(name).toString());
					// An entry named "../x" resolves to the destination's parent, fails
					// startsWith, and stops extraction.
					if(!f.getCanonicalFile().toPath().startsWith(base)){
						throw new IOException("Entry is outside of the target folder: "+name);
					}
					// Parent folders are created first because a file entry may precede its
					// directory entry.
					new File(f.getParent()).mkdirs();
					if(!entry.isDirectory()){
						try(FileOutputStream fos =new FileOutputStream(f)){
							// Copies only the current entry, because the zip stream ends at each
							// entry boundary.
							IOUtils.copy(archive, fos);
						}
					}else{
						f.mkdirs();
					}
					archive.closeEntry();
				}
				archive.closeEntry();
			}
		}
	}
	
	public static String listNames(Path src_folder){
		final StringBuilder sb=new StringBuilder();
		// Throws NullPointerException when the folder cannot be listed.
		for(File f:Objects.requireNonNull(src_folder.toFile().listFiles())){
			if(f.getName().endsWith(f$g.l(""))){
				sb.append(f.getPath()).append(f$g.l(""));
			}
		}
		return sb.toString();
	}
	
	public static String findFile(String[] src){
		if(src!=null&&src.length!=0){
			for(String filename:src){
				// The first entry whose first part matches and whose second part names an existing
				// regular file wins; otherwise null.
				final String path[]=filename.split(j$i.G(""));
				if(path[0].equals(j$i.G(""))){
					final File f=new File(path[1]);
					if(f.exists()&&f.isFile()){
						return f.getAbsolutePath();
					}
				}
			}
		}
		return null;
	}
	public ArchiveUtils(String value){}
}
