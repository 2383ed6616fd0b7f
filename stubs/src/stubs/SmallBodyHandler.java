package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the small-body data server that de.zalnenex.livestarchart.SmallBodyAddActivity
 * downloads from (system property lsc.smallbodies.url, the folder SMALLBODIESDATAFILES_URL).
 * GET sbcnt.txt answers the catalogue, a line id~name~file~type~bodyType a body (type 0 asteroid,
 * 1 comet; bodyType holds the words SmallBodyActivity.TYPESUBSTRINGS groups by). GET FILE.aed
 * answers that body's ephemeris, written on request in the layout de.zalnenex.livestarchart.SBEC
 * reads: heliocentric ecliptic J2000 positions (AU) and velocities (AU/day), one sample a day from
 * 1950 to 2070, by two-body motion from the body's osculating elements. The elements (ecliptic and
 * equinox J2000) are those of Stellarium 0.22.2, data/ssystem_minor.ini (Debian package
 * stellarium-data); a comet's mean anomaly is 0 at its time of perihelion.
 */
final class SmallBodyHandler implements HttpHandler {

    /** One body: catalogue line, then epoch (JD), a (AU), e, i, node, argument of perihelion, M (degrees). */
    private record Body(int id, String name, String file, int type, String bodyType,
            double epoch, double a, double e, double i, double node, double peri, double m) {
    }

    private static final Body[] BODIES = {
        new Body(1, "1 Ceres", "ceres.aed", 0, "Dwarf Planet, Main-belt Asteroid",
                2457400.5, 2.7681117, 0.0757544, 10.59166, 80.3218, 72.73324, 181.38133),
        new Body(2, "2 Pallas", "pallas.aed", 0, "Main-belt Asteroid",
                2457400.5, 2.7723622, 0.2310236, 34.84095, 173.08828, 309.98943, 163.60442),
        new Body(3, "3 Juno", "juno.aed", 0, "Main-belt Asteroid",
                2457400.5, 2.6697633, 0.2562656, 12.98987, 169.86255, 248.29396, 123.4668),
        new Body(4, "4 Vesta", "vesta.aed", 0, "Main-belt Asteroid",
                2457000.5, 2.3617933, 0.0887401, 7.14043, 103.85141, 151.19843, 20.86389),
        new Body(1, "1P/Halley", "halley.aed", 1, "Halley-type Comet",
                2446470.9589, 0.587104 / (1 - 0.967277), 0.967277, 162.2392, 58.1434, 111.8466, 0),
        new Body(2, "2P/Encke", "encke.aed", 1, "Encke-type Comet",
                2457822.5908912, 0.335903 / (1 - 0.848334), 0.848334, 11.7783, 334.5608, 186.5616, 0),
    };

    /** Gaussian gravitational constant, radians a day. */
    private static final double K = 0.01720209895;
    /** 1950 January 1.0, the first sample. */
    private static final double START = 2433282.5;
    /** Samples a block, a day apart; the last sample of a block is the first of the next. */
    private static final int ITEMS = 800;
    private static final int BLOCKS = 55;
    private static final int BLOCK_SIZE = 20000;
    /** Divisors of the stored ints: units of 1e-7 AU and 1e-9 AU/day. */
    private static final double XYZ = 1e7, VXVYVZ = 1e9;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        if (file.equals("sbcnt.txt")) {
            StringBuilder lines = new StringBuilder();
            for (Body b : BODIES)
                lines.append(b.id + "~" + b.name + "~" + b.file + "~" + b.type + "~" + b.bodyType + "\n");
            body = lines.toString().getBytes(StandardCharsets.US_ASCII);
        }
        for (Body b : BODIES)
            if (b.file.equals(file))
                body = ephemeris(b);
        StubServer.reply(exchange, body);
    }

    /**
     * The file: a header of BLOCK_SIZE bytes (fields at the offsets SBEC seeks, little-endian), then
     * the blocks, each start, end, interval in seconds, count and six ints a sample.
     */
    private static byte[] ephemeris(Body b) {
        ByteBuffer f = ByteBuffer.allocate(BLOCK_SIZE * (BLOCKS + 1)).order(ByteOrder.LITTLE_ENDIAN);
        string(f.position(0), "AED00001");
        f.putDouble(16, START).putDouble(24, START + BLOCKS * (ITEMS - 1)).putDouble(32, XYZ).putDouble(40, VXVYVZ)
                .putInt(48, BLOCKS).putInt(52, BLOCK_SIZE).putInt(2372, b.type).putInt(2376, b.id);
        string(f.position(64), b.name);
        string(f.position(2404), "CLASS=" + b.bodyType);
        string(f.position(2660), String.format(Locale.US, "PER=%.3f", 2 * Math.PI * Math.pow(b.a, 1.5) / K / 365.25));
        string(string(f.position(18792), "Two-body motion from the osculating elements of Stellarium 0.22.2, data/ssystem_minor.ini"), "");
        for (int k = 0; k < BLOCKS; k++) {
            double t0 = START + k * (ITEMS - 1);
            f.putDouble(10600 + 16 * k, t0).putDouble(10608 + 16 * k, t0 + ITEMS - 1);
            f.position(BLOCK_SIZE * (k + 1));
            f.putDouble(t0).putDouble(t0 + ITEMS - 1).putInt(86400).putInt(ITEMS);
            for (int i = 0; i < ITEMS; i++) {
                double[] s = state(b, t0 + i);
                for (int j = 0; j < 6; j++)
                    f.putInt((int) Math.round(s[j] * (j < 3 ? XYZ : VXVYVZ)));
            }
        }
        return f.array();
    }

    /** A length byte and the text. */
    private static ByteBuffer string(ByteBuffer f, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
        return f.put((byte) bytes.length).put(bytes);
    }

    /** Position (AU) and velocity (AU/day) at t (JD) on the Kepler ellipse of the elements. */
    private static double[] state(Body b, double t) {
        double n = K / Math.pow(b.a, 1.5), e = b.e;
        double m = Math.IEEEremainder(Math.toRadians(b.m) + n * (t - b.epoch), 2 * Math.PI);
        double ea = m + 0.85 * e * Math.signum(Math.sin(m));
        for (int j = 0; j < 50; j++) {
            double d = (ea - e * Math.sin(ea) - m) / (1 - e * Math.cos(ea));
            ea -= d;
            if (Math.abs(d) < 1e-14)
                break;
        }
        double c = Math.cos(ea), s = Math.sin(ea), q = Math.sqrt(1 - e * e), v = n * b.a / (1 - e * c);
        double x = b.a * (c - e), y = b.a * q * s, vx = -v * s, vy = v * q * c;
        double co = Math.cos(Math.toRadians(b.peri)), so = Math.sin(Math.toRadians(b.peri));
        double cn = Math.cos(Math.toRadians(b.node)), sn = Math.sin(Math.toRadians(b.node));
        double ci = Math.cos(Math.toRadians(b.i)), si = Math.sin(Math.toRadians(b.i));
        double[] p = {co * cn - so * sn * ci, co * sn + so * cn * ci, so * si};
        double[] r = {-so * cn - co * sn * ci, -so * sn + co * cn * ci, co * si};
        return new double[] {x * p[0] + y * r[0], x * p[1] + y * r[1], x * p[2] + y * r[2],
                vx * p[0] + vy * r[0], vx * p[1] + vy * r[1], vx * p[2] + vy * r[2]};
    }
}
