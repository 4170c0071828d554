package com.example.build.aar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.repository.WorkspaceReader;
import org.eclipse.aether.repository.WorkspaceRepository;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.ArtifactResolutionException;

/**
 * Answers requests for g:a:jar:v of an Android library (marked by the transformer, or whose POM says
 * packaging aar) with the library's classes: resolves g:a:aar:v normally, extracts it once to
 * {@code <localrepo>/g/a/v/a-v-aar/} and returns {@code classes.jar} there (merged with libs/*.jar if any).
 */
final class AarWorkspaceReader implements WorkspaceReader {
    /**
     * find() searches the whole POM text, and whitespace around the word aar inside the element is
     * allowed.
     */
    private static final Pattern AAR_PACKAGING = Pattern.compile("<packaging>\\s*aar\\s*</packaging>");
    private final WorkspaceReader delegate;
    private final RepositorySystem repoSystem;
    private final RepositorySystemSession session;
    /**
     * Keyed by id and URL, so the same repository passed twice is kept once (the first one wins).
     * Insertion order is the order used for resolution.
     */
    private final Map<String, RemoteRepository> repos = new LinkedHashMap<>();
    private final WorkspaceRepository repository = new WorkspaceRepository("android-aar");

    /**
     * delegate may be null; findVersions and findArtifact both check for that.
     */
    AarWorkspaceReader(WorkspaceReader delegate, RepositorySystem repoSystem, RepositorySystemSession session,
                       List<RemoteRepository> initialRepos) {
        this.delegate = delegate;
        this.repoSystem = repoSystem;
        this.session = session;
        addRepositories(initialRepos);
    }

    /**
     * Synchronized with the snapshot in resolveAar, so repositories can be added while another
     * thread resolves.
     */
    synchronized void addRepositories(List<RemoteRepository> more) {
        for (RemoteRepository r : more) {
            repos.putIfAbsent(r.getId() + "|" + r.getUrl(), r);
        }
    }

    @Override
    public WorkspaceRepository getRepository() {
        return repository;
    }

    @Override
    public List<String> findVersions(Artifact artifact) {
        // This reader never offers versions of its own; without a delegate the list is empty.
        return delegate != null ? delegate.findVersions(artifact) : Collections.emptyList();
    }

    @Override
    public File findArtifact(Artifact artifact) {
        // The delegate is asked first, so anything it already provides is never replaced by an
        // extracted aar.
        if (delegate != null) {
            File f = delegate.findArtifact(artifact);
            if (f != null) {
                return f;
            }
        }
        // Only plain jar requests pass: a classified request such as a sources jar, or any other
        // extension, gets null here.
        if (!"jar".equals(artifact.getExtension()) || !artifact.getClassifier().isEmpty()) {
            return null;
        }
        // A marker value of "true" skips the POM check entirely; without the marker the POM
        // decides.
        if (!"true".equals(artifact.getProperty(AarToJarTransformer.MARKER, null)) && !pomSaysAar(artifact)) {
            return null;
        }
        try {
            return classesJar(resolveAar(artifact));
        } catch (ArtifactResolutionException e) {
            return null; // let Maven report the jar as missing
        } catch (IOException e) {
            // Extraction failures stop the build with the artifact named, instead of being
            // reported as a missing jar.
            throw new IllegalStateException("aar extension: cannot extract " + artifact + ": " + e, e);
        }
    }

    /**
     * The path the local repository manager assigns under the local repository base directory; the
     * file need not exist.
     */
    private File localFile(Artifact a) {
        return new File(session.getLocalRepository().getBasedir(),
                session.getLocalRepositoryManager().getPathForLocalArtifact(a));
    }

    /** For type-less references: a real jar in the local repo wins; otherwise look at the POM's packaging. */
    private boolean pomSaysAar(Artifact a) {
        if (localFile(a).isFile()) {
            return false;
        }
        // Same group, artifact and version, with an empty classifier and extension pom.
        File pom = localFile(new DefaultArtifact(a.getGroupId(), a.getArtifactId(), "", "pom", a.getVersion()));
        if (!pom.isFile()) {
            return false;
        }
        try {
            String text = new String(Files.readAllBytes(pom.toPath()), StandardCharsets.UTF_8);
            return AAR_PACKAGING.matcher(text).find();
        } catch (IOException e) {
            // An unreadable POM counts as not-aar.
            return false;
        }
    }

    private File resolveAar(Artifact a) throws ArtifactResolutionException {
        List<RemoteRepository> rs;
        // Copied under the lock so that the network call below runs without holding it.
        synchronized (this) {
            rs = new ArrayList<>(repos.values());
        }
        Artifact aar = new DefaultArtifact(a.getGroupId(), a.getArtifactId(), "", "aar", a.getVersion());
        // The request context is null. A missing aar throws ArtifactResolutionException, which
        // findArtifact turns into null.
        return repoSystem.resolveArtifact(session, new ArtifactRequest(aar, rs, null)).getArtifact().getFile();
    }

    /**
     * The class-level lock serializes extraction across all readers in this JVM. For a-1.0.aar the
     * result is a-1.0-aar/classes.jar, with a-1.0-aar/.extracted as the stamp.
     */
    static synchronized File classesJar(File aar) throws IOException {
        String base = aar.getName().replaceAll("\\.aar$", "");
        File dir = new File(aar.getParentFile(), base + "-aar");
        File done = new File(dir, ".extracted");
        // Extraction runs again when the stamp is missing or older than the aar, for example after
        // the aar was downloaded anew.
        if (!done.isFile() || done.lastModified() < aar.lastModified()) {
            // The temp directory is created beside the target so that the final move stays on one
            // file system.
            File tmp = Files.createTempDirectory(aar.getParentFile().toPath(), base + "-aar.tmp").toFile();
            unzip(aar, tmp);
            if (usesSupportLibrary(tmp)) { // jetify: android.support.* -> androidx.* in classes and resources
                File jetified = new File(tmp.getParentFile(), base + "-jetified.aar");
                // Jetifier's processor with its bundled default configuration rewrites the whole
                // aar into a new aar file next to the temp directory.
                Processor processor = Processor.Companion.createProcessor3(
                        ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null);
                processor.transform2(Collections.singleton(new FileMapping(aar, jetified)), true, false);
                // The first extraction is thrown away and the rewritten archive is unpacked in its
                // place; the rewritten aar file is then deleted.
                deleteRecursively(tmp);
                tmp.mkdirs();
                unzip(jetified, tmp);
                Files.delete(jetified.toPath());
            }
            File classes = new File(tmp, "classes.jar");
            File libs = new File(tmp, "libs");
            // listFiles gives no guaranteed order, so among the libs jars the one listed first
            // wins a duplicate entry name.
            File[] libJars = libs.isDirectory() ? libs.listFiles((d, n) -> n.endsWith(".jar")) : null;
            if (libJars != null && libJars.length > 0) {
                List<File> parts = new ArrayList<>();
                if (classes.isFile()) {
                    // classes.jar is put first, so its entries win over libs jars that use the
                    // same name.
                    parts.add(classes);
                }
                Collections.addAll(parts, libJars);
                File merged = new File(tmp, "classes-merged.jar");
                merge(parts, merged);
                // The merged jar replaces classes.jar inside the temp directory.
                Files.move(merged.toPath(), classes.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else if (!classes.isFile()) {
                merge(Collections.emptyList(), classes); // resource-only AAR: empty jar keeps the class path valid
            }
            // The stamp is written before the move, so the target directory only ever appears
            // complete.
            Files.write(new File(tmp, ".extracted").toPath(), aar.getName().getBytes(StandardCharsets.UTF_8));
            // The stale extraction is removed first, because moving onto a non-empty directory
            // fails.
            deleteRecursively(dir);
            try {
                // If the move fails but the target now has a stamp, that result is used; otherwise
                // the failure is rethrown.
                Files.move(tmp.toPath(), dir.toPath(), StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException raced) {
                deleteRecursively(tmp); // another build extracted it concurrently
                if (!new File(dir, ".extracted").isFile()) {
                    throw raced;
                }
            }
        }
        return new File(dir, "classes.jar");
    }

    /**
     * Only classes.jar is scanned, not libs jars. A class whose constant pool names
     * android/support/v4/app/Fragment matches, because internal names use slashes.
     */
    private static boolean usesSupportLibrary(File dir) throws IOException {
        File classes = new File(dir, "classes.jar");
        if (!classes.isFile()) {
            return false;
        }
        byte[] needle = "android/support/".getBytes(StandardCharsets.US_ASCII);
        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(classes.toPath()))) {
            for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
                // readAllBytes reads just the current entry. The first match returns, so the rest
                // of the jar is not read.
                if (e.getName().endsWith(".class") && contains(zis.readAllBytes(), needle)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plain byte search. With a hay of 5 bytes and a needle of 3, the start offsets tried are 0, 1
     * and 2.
     */
    private static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    private static void unzip(File zip, File to) throws IOException {
        // The trailing separator keeps a sibling such as dir-evil from passing the prefix test for
        // dir.
        String root = to.getCanonicalPath() + File.separator;
        try (ZipFile zf = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> en = zf.entries();
            while (en.hasMoreElements()) {
                ZipEntry e = en.nextElement();
                File out = new File(to, e.getName());
                // Entries whose canonical path falls outside the target are skipped, not reported.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue; // zip-slip guard
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created here because an archive may list a file without a directory
                // entry for it.
                out.getParentFile().mkdirs();
                try (InputStream in = zf.getInputStream(e)) {
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Only the entry name is carried over. Names are compared exactly, but manifests are dropped
     * case-insensitively and no manifest is written. An empty list yields a valid empty jar.
     */
    private static void merge(List<File> jars, File out) throws IOException {
        Set<String> seen = new HashSet<>();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
            for (File jar : jars) {
                try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(jar.toPath()))) {
                    for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
                        String n = e.getName();
                        if (e.isDirectory() || n.equalsIgnoreCase("META-INF/MANIFEST.MF") || !seen.add(n)) {
                            continue;
                        }
                        zos.putNextEntry(new ZipEntry(n));
                        zis.transferTo(zos);
                        zos.closeEntry();
                    }
                }
            }
        }
    }

    /**
     * Depth first, so children go before their directory. A missing path is a no-op, and
     * Files.delete throws if anything cannot be removed.
     */
    private static void deleteRecursively(File f) throws IOException {
        if (!f.exists()) {
            return;
        }
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                deleteRecursively(k);
            }
        }
        Files.delete(f.toPath());
    }
}
