-- lsc.db3: the tables and columns the code reads (names are case-sensitive: Cursor.getColumnIndex).
-- The build (pom.xml) runs sqlite3 on this file, then on the other *.sql files here in file-name order.
PRAGMA user_version = 1;          -- SQLiteOpenHelper(version 1): 0 or 1 is fine, anything >1 throws "Can't downgrade"
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- DatabaseHandler.getDatabaseVersion/getDatabaseNextUpdate/setDatabaseNextUpdate (exactly one row, ID=1)
CREATE TABLE lsc_version (
  ID                   INTEGER PRIMARY KEY,
  DATABASE_VERSION     INTEGER NOT NULL,          -- compared with ACTUAL_DATABASE_VERSION of lsc.upd
  DATABASE_NEXT_UPDATE INTEGER NOT NULL DEFAULT 0 -- ms since 1970 (System.currentTimeMillis()+delta)
);

-- Fixed stars (Yale Bright Star Catalogue numbering). DatabaseHandler.getFixedStar, ObjectInfoActivity.setBSCObjectData
CREATE TABLE lsc_fs (
  HR             INTEGER PRIMARY KEY,       -- 1..9110 (StarFinder HRPos list size 9111), unique
  HD             INTEGER NOT NULL DEFAULT 0,
  SAO            INTEGER NOT NULL DEFAULT 0, -- link/favourite key "SAO<n>"; 0 hides the row
  FK5            INTEGER NOT NULL DEFAULT 0,
  Name           TEXT    NOT NULL DEFAULT '', -- proper name; trimmed (NULL crashes)
  Bayer          TEXT    NOT NULL DEFAULT '', -- "*a", "*a1" or "alpha 1" (Finder.toBayer); NULL crashes
  Flamsteed      INTEGER NOT NULL DEFAULT 0,
  Cns            TEXT,                        -- IAU abbreviation "Ori","UMa","CVn"; NULL/'' = looked up from position
  Vname          TEXT    NOT NULL DEFAULT '', -- GCVS name, e.g. 'R Leo'; trimmed (NULL crashes)
  RAdeg          REAL    NOT NULL,            -- J2000 RA in DEGREES (read as float, *pi/180)
  DEdeg          REAL    NOT NULL,            -- J2000 Dec in degrees
  pmRA           REAL    NOT NULL DEFAULT 0,  -- arcsec/yr added to RA itself (d(alpha)/dt, i.e. mu_alpha*/cos(dec))
  pmDE           REAL    NOT NULL DEFAULT 0,  -- arcsec/yr
  Plx            REAL    NOT NULL DEFAULT 0,  -- parallax in ARCSEC; |Plx|<0.0005 hides distance rows
  Vmag           REAL    NOT NULL,
  "B-V"          REAL,                        -- NULL = row hidden
  "U-B"          REAL,
  SpMK           TEXT    NOT NULL DEFAULT '', -- full MK type 'A1V'; first letter/digit give the star colour
  SpHRD          TEXT    NOT NULL DEFAULT '', -- short class for the HR diagram, e.g. 'A1'
  magMax         REAL,                        -- NULL = not variable (no variability rows)
  magMin         REAL,
  varAmp         REAL,
  varPer         REAL,                        -- days
  varTyp         INTEGER NOT NULL DEFAULT 0,  -- lsc_vartypes.ID; 0,1,10,999 show no description
  WDS            TEXT    NOT NULL DEFAULT '', -- WDS id '05145-0812'; '' = none (NULL crashes: wds.length())
  WDSCount       INTEGER NOT NULL DEFAULT 0,  -- number of lsc_wds rows; 1 = double, >1 = multiple
  MarkAsDouble   INTEGER NOT NULL DEFAULT 0,  -- 1 = draw double-star bar
  MarkAsVariable INTEGER NOT NULL DEFAULT 0   -- 1 = draw variable ring
);
CREATE INDEX lsc_fs_vmag ON lsc_fs(Vmag);

CREATE TABLE lsc_vartypes (
  ID             INTEGER PRIMARY KEY,
  Abbreviation   TEXT NOT NULL,               -- trimmed; '' drops the "abbr: " prefix
  Description    TEXT NOT NULL,               -- only this one is read today (language "en")
  Description_de TEXT, Description_it TEXT, Description_es TEXT, Description_fr TEXT
);

CREATE TABLE lsc_bsc_notes (
  HR       INTEGER NOT NULL,
  Count    INTEGER NOT NULL,                  -- order of the note lines
  Category TEXT    NOT NULL,                  -- WITH colon, no padding: 'N:','G:','VAR:','D:','SB:','C:','S:','R:','RV:','P:','M:'
  Notes    TEXT    NOT NULL,
  PRIMARY KEY (HR, Count)
);

CREATE TABLE lsc_wds (
  ID         INTEGER PRIMARY KEY,             -- not read; gives a stable row order
  WDS        TEXT    NOT NULL,
  Components TEXT    NOT NULL DEFAULT '',     -- 'AB'; '' shows "double star"
  Obs1       INTEGER, PA1 INTEGER, Sep1 REAL, -- first observation: year, position angle (deg), separation (arcsec)
  Obs2       INTEGER, PA2 INTEGER, Sep2 REAL, -- last observation
  Mag1       REAL, Mag2 REAL,                 -- NULL shown as '?'
  SpType     TEXT    NOT NULL DEFAULT ''      -- trimmed
);
CREATE INDEX lsc_wds_wds ON lsc_wds(WDS);

CREATE TABLE lsc_wds_notes (
  ID         INTEGER PRIMARY KEY,             -- ordering key
  WDS        TEXT NOT NULL,
  Discoverer TEXT NOT NULL,                   -- trimmed; consecutive equal values are merged
  Notes      TEXT NOT NULL
);

-- Deep-sky objects (SAC-style type codes). DatabaseHandler.getDeepSkyObject, ObjectInfoActivity.setDSOObjectData
CREATE TABLE lsc_deepsky (
  ID         INTEGER PRIMARY KEY,
  NGC        INTEGER NOT NULL DEFAULT 0,
  Messier    INTEGER NOT NULL DEFAULT 0,
  Name       TEXT    NOT NULL DEFAULT '',     -- common name; trimmed (NULL crashes ObjectInfo)
  OtherNames TEXT    NOT NULL DEFAULT '',     -- .length() called (NULL crashes)
  Type       TEXT    NOT NULL,                -- OPNCL BRTNB DRKNB CL+NB LMCCN GLOCL PLNNB GALXY SNREM 2STAR (others are skipped)
  Con        TEXT    NOT NULL,                -- IAU abbreviation
  FRA        REAL    NOT NULL,                -- J2000 RA in RADIANS
  FDEC       REAL    NOT NULL,                -- J2000 Dec in RADIANS
  Mag        REAL    NOT NULL DEFAULT 99.9,   -- >=50 = unknown (hidden)
  Distance   REAL    NOT NULL DEFAULT 0,      -- THOUSANDS of light years; <=0.01 hidden
  SizeA      REAL    NOT NULL DEFAULT 0,      -- arcmin (major axis, also drawn size)
  SizeB      REAL    NOT NULL DEFAULT 0,      -- arcmin
  PA         INTEGER NOT NULL DEFAULT 0,      -- degrees
  NumStars   INTEGER NOT NULL DEFAULT 0,      -- open clusters
  BrStar     REAL    NOT NULL DEFAULT 0,      -- mag of brightest / central star
  Class      TEXT    NOT NULL DEFAULT ''      -- Trumpler 'II 3 r' / Shapley-Sawyer '5' (digits 1..12) / V-V '4(3)' / Hubble 'Sb'; NULL crashes
);
CREATE INDEX lsc_deepsky_mag ON lsc_deepsky(Mag);

CREATE TABLE lsc_meteor_showers (
  MeteorShowerID TEXT PRIMARY KEY,            -- IAU code 'PER'; also favourite/link key and chart label
  Name           TEXT    NOT NULL,
  Activity       TEXT    NOT NULL,            -- free text, e.g. 'Jul 17 - Aug 24'
  ZHR            INTEGER NOT NULL,            -- <=0 shown as "variable"
  V              INTEGER NOT NULL,            -- km/s
  Size           REAL    NOT NULL             -- radiant symbol diameter in DEGREES
);
CREATE TABLE lsc_meteor_time (
  ID             INTEGER PRIMARY KEY,
  MeteorShowerID TEXT NOT NULL REFERENCES lsc_meteor_showers(MeteorShowerID),
  T0 REAL NOT NULL, T1 REAL NOT NULL, T2 REAL NOT NULL, T3 REAL NOT NULL, T4 REAL NOT NULL, -- JD (UT): start, max-start, max, max-end, end; read as FLOAT (0.25 d steps)
  RA0 REAL NOT NULL, RA1 REAL NOT NULL DEFAULT 0, RA2 REAL NOT NULL DEFAULT 0,  -- radiant RA deg = RA0+RA1*T+RA2*T^2, T = days since T0
  DE0 REAL NOT NULL, DE1 REAL NOT NULL DEFAULT 0, DE2 REAL NOT NULL DEFAULT 0,
  HasMaximum  INTEGER NOT NULL DEFAULT 1,     -- 1 = T2 is a maximum
  ShowMaxTime INTEGER NOT NULL DEFAULT 0      -- 1 = show time of day of T2
);
CREATE INDEX lsc_meteor_time_id ON lsc_meteor_time(MeteorShowerID, T2);

-- Event tables: every JD is Julian Ephemeris Day (TT/TD); the app converts with DeltaT.TDToUT.
CREATE TABLE lsc_equinoxes_solstices (
  ID     INTEGER PRIMARY KEY,
  Year   INTEGER NOT NULL,
  Event  TEXT    NOT NULL,                    -- 'SE' March equinox, 'SS' June solstice, 'AE' Sept equinox, 'WS' Dec solstice
  JD     REAL    NOT NULL,
  Length REAL    NOT NULL                     -- days (season starting at this event)
);
CREATE INDEX lsc_equsol_jd ON lsc_equinoxes_solstices(JD);

CREATE TABLE lsc_plt_events (
  ID    INTEGER PRIMARY KEY,
  Event TEXT    NOT NULL,                     -- C IC SC EE WE O 1S 2S
  JD    REAL    NOT NULL,
  Body  INTEGER NOT NULL,                     -- util ids: 0 Mercury 1 Venus 3 Mars 4 Jupiter 5 Saturn 6 Uranus 7 Neptune
  L     INTEGER NOT NULL,                     -- geocentric ecliptic longitude of date, 1e-4 deg
  B     INTEGER NOT NULL,                     -- latitude, 1e-4 deg
  R     INTEGER,                              -- geocentric distance, 1e-7 AU (not read for 1S/2S)
  Elong INTEGER,                              -- EE/WE only: 1e-4 deg, + east (EE), - west (WE)
  Mag   INTEGER                               -- EE/WE/O only: 1/100 mag
);
CREATE INDEX lsc_plt_events_jd ON lsc_plt_events(JD);

CREATE TABLE lsc_plt_conjunctions (
  ID         INTEGER PRIMARY KEY,
  JD         REAL    NOT NULL,
  Body1      INTEGER NOT NULL, Body2 INTEGER NOT NULL,
  l          INTEGER NOT NULL,                -- common ecliptic longitude, 1e-4 deg
  b1         INTEGER NOT NULL, b2 INTEGER NOT NULL,   -- 1e-4 deg
  r1         INTEGER NOT NULL, r2 INTEGER NOT NULL,   -- 1e-7 AU
  mag1       INTEGER NOT NULL, mag2 INTEGER NOT NULL, -- 1/100 mag
  Elongation INTEGER NOT NULL,                -- 1e-4 deg, stored NEGATED: -123456 = 12.3456 deg EAST of the Sun
  Separation INTEGER NOT NULL                 -- 1e-4 deg
);
CREATE INDEX lsc_plt_conj_jd ON lsc_plt_conjunctions(JD);

CREATE TABLE lsc_lunar_events (
  ID       INTEGER PRIMARY KEY,
  Type     TEXT    NOT NULL,                  -- NM FQ FM LQ (phases), P A (perigee/apogee), N D (asc./desc. node)
  JD       REAL    NOT NULL,
  l        INTEGER NOT NULL,                  -- geocentric ecliptic longitude of date, 1e-4 deg
  b        INTEGER NOT NULL,                  -- 1e-4 deg
  r        INTEGER NOT NULL,                  -- distance: km (>300000); values <=300000 are read as 1e-7 AU
  Lunation INTEGER                            -- NM rows: lunation number
);
CREATE INDEX lsc_lunar_events_jd ON lsc_lunar_events(JD);

-- Solar eclipses: Besselian elements (NASA layout), polynomials in hours T = 24*(JD-JD0)
CREATE TABLE lsc_se (
  ID INTEGER PRIMARY KEY,
  JDE REAL NOT NULL,                          -- greatest eclipse, TT
  JD0 REAL NOT NULL,                          -- reference epoch t0 of the elements, TT
  Saros INTEGER NOT NULL DEFAULT 0, k INTEGER NOT NULL DEFAULT 0, CatNo INTEGER NOT NULL DEFAULT 0,
  Gamma REAL NOT NULL DEFAULT 0, Magnitude REAL NOT NULL DEFAULT 0,   -- plain values (not scaled); not displayed
  Type TEXT NOT NULL,                         -- P A T (H -> use T)
  X0 REAL, X1 REAL, X2 REAL, X3 REAL,         -- Earth radii
  Y0 REAL, Y1 REAL, Y2 REAL, Y3 REAL,
  d0 REAL, d1 REAL, d2 REAL,                  -- degrees
  M0 REAL, M1 REAL,                           -- mu (ephemeris hour angle), degrees and deg/h
  L10 REAL, L11 REAL, L12 REAL,               -- penumbral radius
  L20 REAL, L21 REAL, L22 REAL,               -- umbral radius (negative = total)
  TanF1 REAL, TanF2 REAL
);
CREATE INDEX lsc_se_jde ON lsc_se(JDE);

CREATE TABLE lsc_le (
  ID INTEGER PRIMARY KEY,
  JDE REAL NOT NULL,                          -- greatest eclipse, TT
  Saros INTEGER NOT NULL DEFAULT 0, k INTEGER NOT NULL DEFAULT 0, CatNo INTEGER NOT NULL DEFAULT 0,
  Gamma INTEGER NOT NULL DEFAULT 0,           -- x10000 (not displayed)
  MagUmbra INTEGER NOT NULL,                  -- x10000 (displayed; negative for penumbral)
  MagPen INTEGER NOT NULL,                    -- x10000 (displayed)
  DurationPen REAL NOT NULL,                  -- FULL durations in HOURS; >0 decides partial/total
  DurationPar REAL NOT NULL DEFAULT 0,
  DurationTot REAL NOT NULL DEFAULT 0,
  Type TEXT NOT NULL,                         -- N P T
  RA0 REAL, RA1 REAL, RA2 REAL,               -- geocentric apparent RA of the Moon, degrees, T = hours from JDE
  DEC0 REAL, DEC1 REAL, DEC2 REAL,            -- degrees
  R0 REAL, R1 REAL, R2 REAL                   -- geocentric distance, AU
);
CREATE INDEX lsc_le_jde ON lsc_le(JDE);

-- LunarView labels; query keeps Visibility NOT NULL, -70<Latitude<70, -80<Longitude<80
CREATE TABLE lsc_lunar_features (
  ID          INTEGER PRIMARY KEY,
  FeatureName TEXT    NOT NULL,
  Type        TEXT    NOT NULL,               -- MAR OCE CRA SIN LAC PAL MON MNT (others skipped)
  Latitude    REAL    NOT NULL,               -- selenographic, degrees, north +
  Longitude   REAL    NOT NULL,               -- selenographic, degrees, EAST + (IAU; Mare Crisium ~ +59)
  Dimension   REAL    NOT NULL DEFAULT 0,     -- diameter, km
  Size        INTEGER NOT NULL DEFAULT 100,   -- label text size, percent
  Visibility  INTEGER,                        -- zoom threshold: <=65 shown at default zoom, <=130 at 2x
  Rotation    INTEGER NOT NULL DEFAULT 0,     -- label angle, degrees (MAR/OCE/MNT only)
  LineBreak   INTEGER NOT NULL DEFAULT 0      -- 1 = one word per line
);

-- Application links shown in ObjectInfoActivity before the user's links
CREATE TABLE lsc_links (
  ID      INTEGER PRIMARY KEY,
  Key     TEXT    NOT NULL,                   -- 'SAO<n>', 'M<n>', 'NGC<n>', DSO name, shower id, 'ID0'..'ID10', 'MW'
  Caption TEXT    NOT NULL,
  URL     TEXT    NOT NULL,
  OrderBy INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX lsc_links_key ON lsc_links(Key);

-- SearchSuggestionsDatabase (same file); DDL copied verbatim from SearchSuggestionsDatabase.create()
CREATE TABLE suggestions (_id integer primary key autoincrement, suggestion text, vmag float, showalways integer, ismessier integer, iscns integer, locale text);

