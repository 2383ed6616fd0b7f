/*
 * Reads aapt's R.txt from target under the basedir property and compares each entry with the same
 * field of the compiled R class, found by reflection. Mismatches are collected rather than failing
 * at the first one. The test fails if any mismatch exists, or if no line was checked at all, which
 * also catches an empty file.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Every resource that res/ declares has the id of the committed R.java (aapt's R.txt against R.class). */
public class ResourceIdsTest {

    @Test
    public void declaredResourcesKeepTheCommittedIds() throws Exception {
        Path rTxt = Path.of(System.getProperty("basedir", "."), "target", "R.txt");
        List<String> problems = new ArrayList<>();
        int checked = 0;
        for (String line : Files.readAllLines(rTxt)) {
            // A line splits into type, class, name and value; the limit of 4 keeps an int[]
            // value's spaced list in one field, and shorter lines are skipped.
            String[] f = line.trim().split("\\s+", 4);
            if (f.length < 4) continue;
            Field field;
            try {
                // A missing nested class or field is recorded as a problem and is not counted as
                // checked.
                field = Class.forName("de.zalnenex.livestarchart.R$" + f[1]).getField(f[2]);
            } catch (ReflectiveOperationException e) {
                problems.add(f[1] + "/" + f[2] + ": not in R.java");
                continue;
            }
            checked++;
            if (f[0].equals("int[]")) {
                // Braces and whitespace are stripped, so "{ 0x1, 0x2 }" compares with the
                // committed array rendered as "0x1,0x2"; an empty array renders as "".
                String apk = f[3].replaceAll("[{}\\s]", "");
                String committed = Arrays.stream((int[]) field.get(null))
                        .mapToObj(i -> "0x" + Integer.toHexString(i)).reduce((a, b) -> a + "," + b).orElse("");
                if (!apk.equals(committed)) problems.add(f[1] + "/" + f[2] + ": R.java " + committed + ", apk " + apk);
            } else if (field.getInt(null) != Integer.decode(f[3])) {
                problems.add(f[1] + "/" + f[2] + ": R.java 0x" + Integer.toHexString(field.getInt(null)) + ", apk " + f[3]);
            }
        }
        assertTrue(problems.toString(), problems.isEmpty() && checked > 0);
    }
}
