/* Stand-in for the OPatch SDK's OPatchPatch (not the real library): a patch read from its folder's
   etc/config/inventory.properties, or an installed patch read from the home's registry
   <home>/inventory/oneoffs/<id>/inventory.properties (the descriptor plus cooked_id, applied_date,
   files and the system-patch keys). */
package oracle.opatch.opatchsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OPatchPatch {
    static final String DESCRIPTOR = "etc" + File.separator + "config" + File.separator + "inventory.properties";

    final Properties props;
    private final String location;

    /** Reads the patch in the given folder. */
    public OPatchPatch(String patchLocation) {
        this(patchLocation, load(new File(patchLocation, DESCRIPTOR)));
    }

    OPatchPatch(String location, Properties props) {
        if (props.getProperty("patch_id", "").isEmpty()) {
            throw new OPatchException("The patch descriptor of " + location + " has no patch_id");
        }
        this.location = location;
        this.props = props;
    }

    static Properties load(File file) {
        if (!file.isFile()) {
            throw new OPatchException("No patch descriptor " + file);
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            throw new OPatchException("Cannot read " + file + ": " + e.getMessage());
        }
        return p;
    }

    String[] list(String key) {
        return Arrays.stream(props.getProperty(key, "").split(",")).map(String::trim)
                .filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    public String getPatchId() {
        return props.getProperty("patch_id").trim();
    }

    /** An installed patch keeps the id it got when applied; a patch folder's id comes from its
     *  descriptor's creation stamp (created=yyMMddHHmmss, else the descriptor's date). */
    public String getCookedPatchID() {
        String cooked = props.getProperty("cooked_id");
        if (cooked != null) {
            return cooked;
        }
        String created = props.getProperty("created");
        if (created == null) {
            created = new SimpleDateFormat("yyMMddHHmmss").format(new Date(new File(location, DESCRIPTOR).lastModified()));
        }
        return getPatchId() + "_" + created.trim();
    }

    public String getPatchLocation() {
        return location;
    }

    public String getPatchDescription() {
        return props.getProperty("description", "");
    }

    /** The id as shown in lists: the id, followed by the language when it is not English. */
    public String getPatchLanguageId() {
        String lang = props.getProperty("language", "en").trim();
        return lang.isEmpty() || lang.equals("en") ? getPatchId() : getPatchId() + "(" + lang + ")";
    }

    public boolean isComposite() {
        return Boolean.parseBoolean(props.getProperty("composite", "false").trim());
    }

    public List<String> getSubPatchIds() {
        return new ArrayList<>(Arrays.asList(list("sub_patch_ids")));
    }

    public String[] getOverLayPatchIDs() {
        return list("overlays");
    }

    public String[] getPrereqPatchIDs() {
        return list("prereqs");
    }

    /** components=name:version,... ; the stand-in's patches require exactly the components they change. */
    public OPatchComponent[] getComponentsAffected() {
        return Arrays.stream(list("components")).map(c -> {
            int i = c.indexOf(':');
            return i < 0 ? new OPatchComponent(c, "") : new OPatchComponent(c.substring(0, i), c.substring(i + 1));
        }).toArray(OPatchComponent[]::new);
    }

    public OPatchComponent[] getRequiredComponents() {
        return getComponentsAffected();
    }

    /** Ids of the bugs the descriptor lists (bugs=<id>:<text>,...), for the installed-patches inventory. */
    public String[] getFixedBugIds() {
        return Arrays.stream(list("bugs")).map(b -> b.split(":", 2)[0].trim()).toArray(String[]::new);
    }

    /** System patch id recorded for an installed sub-patch ("" for a one-off). */
    public String getESysPatchID() {
        return props.getProperty("esys_patch_id", "").trim();
    }

    /** Home-relative files the patch lays: recorded for an installed patch, else found under files/. */
    List<String> files() {
        if (props.getProperty("files") != null) {
            return Arrays.asList(list("files"));
        }
        Path root = new File(location, "files").toPath();
        if (!Files.isDirectory(root)) {
            return new ArrayList<>();
        }
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(Files::isRegularFile).map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                    .sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new OPatchException("Cannot list the files of patch " + getPatchId() + ": " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return getPatchId();
    }
}
