/*
 * Builds and checks the SQLite schema behind NotepadDb and hands out its seven DAOs.
 * createOpenHelper wraps a delegate in RoomOpenHelper: on a new file the delegate creates seven
 * data tables plus Room's master table, after creation or migration it compares each table with
 * the expected columns, and on open it stores the connection and starts the invalidation tracker
 * made by createInvalidationTracker. The DAO getters build each DAO at most once per database
 * object, under a lock on the database, and cache it in a volatile field.
 */
package info.weldanix.notepad_alarmclock.common.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.notepad.core.data.db.dao.AlarmDao;
import app.notepad.core.data.db.dao.AlarmDao_Impl;
import app.notepad.core.data.db.dao.AudioDao;
import app.notepad.core.data.db.dao.AudioDao_Impl;
import app.notepad.core.data.db.dao.FileDao;
import app.notepad.core.data.db.dao.FileDao_Impl;
import app.notepad.core.data.db.dao.FileFilenameDao;
import app.notepad.core.data.db.dao.FileFilenameDao_Impl;
import app.notepad.core.data.db.dao.ImageDao;
import app.notepad.core.data.db.dao.ImageDao_Impl;
import app.notepad.core.data.db.dao.LinkDao;
import app.notepad.core.data.db.dao.LinkDao_Impl;
import app.notepad.core.data.db.dao.ListItemDao;
import app.notepad.core.data.db.dao.ListItemDao_Impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class NotepadDb_Impl extends NotepadDb {
    /**
     * Volatile so a thread reading a DAO field outside the lock sees a fully built instance; each
     * stays null until its getter first runs.
     */
    public volatile AlarmDao alarmDao;
    public volatile ImageDao imageDao;
    public volatile FileDao fileDao;
    public volatile AudioDao audioDao;
    public volatile FileFilenameDao fileFilenameDao;
    public volatile LinkDao linkDao;
    public volatile ListItemDao listItemDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 5 is the schema version; RoomOpenHelper calls createAllTables on a fresh file,
        // onValidateSchema after creation or a migration, and onOpen once the connection is
        // usable.
        RoomOpenHelper helperOpenCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Only alarms uses AUTOINCREMENT, so SQLite never reuses the id of a deleted
                // alarm; every column here is NOT NULL and must match its entry in
                // onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `alarms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `noteId` INTEGER NOT NULL, `position` INTEGER NOT NULL, `date` INTEGER NOT NULL, `text` TEXT NOT NULL, `noteInfo` TEXT NOT NULL, `type` INTEGER NOT NULL, `isTurn` INTEGER NOT NULL, `melody` TEXT NOT NULL, `smoothVolumeUp` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `hour` INTEGER NOT NULL, `isSingle` INTEGER NOT NULL, `showInCalendar` INTEGER NOT NULL, `customInterval` INTEGER NOT NULL, `customPeriodTimeUnit` INTEGER NOT NULL, `activeDay` TEXT NOT NULL)");
                // The key is declared as a table constraint; TableInfo compares the resulting
                // shape, not the SQL text, so this matches primary-key position 1 given to id in
                // validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `files` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `parent` INTEGER NOT NULL, `role` INTEGER NOT NULL, `color` INTEGER NOT NULL, `password` TEXT NOT NULL, `content` TEXT NOT NULL, `simpleContent` TEXT NOT NULL, `isRichMode` INTEGER NOT NULL, `icon` TEXT NOT NULL, `isHidden` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `showTitle` INTEGER NOT NULL, `dateCreate` INTEGER NOT NULL, `dateLastChange` INTEGER NOT NULL, `userUid` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // audio and images use TEXT ids, which SQLite does not generate, so every insert
                // must supply the key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `audio` (`id` TEXT NOT NULL, `url` TEXT NOT NULL, `position` INTEGER NOT NULL, `noteId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // describe and describePosition lack NOT NULL, the only nullable columns in the
                // whole schema; validation marks them not-null false to match.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `images` (`id` TEXT NOT NULL, `url` TEXT NOT NULL, `noteId` INTEGER NOT NULL, `position` INTEGER NOT NULL, `describe` TEXT, `describePosition` INTEGER, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `link` (`id` INTEGER NOT NULL, `position` INTEGER NOT NULL, `noteId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `title` TEXT NOT NULL, `payload` TEXT NOT NULL, `idFileToLink` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `list_items` (`id` INTEGER NOT NULL, `content` TEXT NOT NULL, `isCheck` INTEGER NOT NULL, `position` INTEGER NOT NULL, `listId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // fileId is the key, so a plain insert of a second name for an existing fileId
                // fails on the primary key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FileFilenameAssociate` (`fileId` TEXT NOT NULL, `fileName` TEXT NOT NULL, PRIMARY KEY(`fileId`))");
                // Room's bookkeeping table holds a single row with the schema's identity hash,
                // which Room reads on later opens.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps one row at id 42 even if this runs twice; the hash
                // written here must equal the identity hash given to RoomOpenHelper at the end of
                // this call, so both change together.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd30d9295e2901ce6f1cb552a00c78e49')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // IF EXISTS lets this run on a database where some tables were never created.
                for (String table : TABLES) _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Keeps the open connection for the base class before invalidation tracking starts
                // on it, since the tracker needs that connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected shape of each table and compares it with what TableInfo.read
                // finds in the file, in the order alarms, files, audio, images, link, list_items,
                // FileFilenameAssociate; the first mismatch returns at once, so only that table is
                // reported. Column arguments are name, SQL type, not-null flag, primary-key
                // position (0 when outside the key) and default value; each map's capacity equals
                // its table's column count, 17 here.
                HashMap<String, TableInfo.Column> _columnsAlarms = new HashMap<>(17);
                // Example: id is INTEGER, not null and position 1 of the key, mirroring `id
                // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL` in the CREATE statement.
                _columnsAlarms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsAlarms.put("noteId", new TableInfo.Column("noteId", "INTEGER", true, 0, null, 1));
                _columnsAlarms.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsAlarms.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
                _columnsAlarms.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
                _columnsAlarms.put("noteInfo", new TableInfo.Column("noteInfo", "TEXT", true, 0, null, 1));
                _columnsAlarms.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsAlarms.put("isTurn", new TableInfo.Column("isTurn", "INTEGER", true, 0, null, 1));
                _columnsAlarms.put("melody", new TableInfo.Column("melody", "TEXT", true, 0, null, 1));
                _columnsAlarms.put("smoothVolumeUp", new TableInfo.Column("smoothVolumeUp", "INTEGER", true, 0, null, 1));
                _columnsAlarms.put("minute", new TableInfo.Column("minute", "INTEGER", true, 0, null, 1));
                _columnsAlarms.put("hour", new TableInfo.Column("hour", "INTEGER", true, 0, null, 1));
                _columnsAlarms.put("isSingle", new TableInfo.Column("isSingle", "INTEGER", true, 0, null, 1));
                _columnsAlarms.put("showInCalendar", new TableInfo.Column("showInCalendar", "INTEGER", true, 0, null, 1));
                _columnsAlarms.put("customInterval", new TableInfo.Column("customInterval", "INTEGER", true, 0, null, 1));
                _columnsAlarms.put("customPeriodTimeUnit", new TableInfo.Column("customPeriodTimeUnit", "INTEGER", true, 0, null, 1));
                _columnsAlarms.put("activeDay", new TableInfo.Column("activeDay", "TEXT", true, 0, null, 1));
                // Empty sets, matching a CREATE statement that declares no foreign keys or
                // indices.
                HashSet<TableInfo.ForeignKey> _foreignKeysAlarms = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesAlarms = new HashSet<>(0);
                TableInfo _infoAlarms = new TableInfo("alarms", _columnsAlarms, _foreignKeysAlarms, _indicesAlarms);
                TableInfo _existingAlarms = TableInfo.read(_db, "alarms");
                // Any difference in column names, types, nullability or key positions fails
                // validation, and the open fails with this message.
                if (!_infoAlarms.equals(_existingAlarms)) {
                    // The prefix names the table and its model class, followed by the expected and
                    // the found shapes for comparison in a log.
                    return new RoomOpenHelper.ValidationResult(false, "alarms(info.weldanix.notepad_alarmclock.common.model.Alarm).\n" + " Expected:\n" + _infoAlarms + "\n" + " Found:\n" + _existingAlarms);
                }
                // files: 16 columns, all not null, id alone forms the key.
                HashMap<String, TableInfo.Column> _columnsFiles = new HashMap<>(16);
                _columnsFiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsFiles.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsFiles.put("parent", new TableInfo.Column("parent", "INTEGER", true, 0, null, 1));
                _columnsFiles.put("role", new TableInfo.Column("role", "INTEGER", true, 0, null, 1));
                _columnsFiles.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, 1));
                _columnsFiles.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, 1));
                _columnsFiles.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
                _columnsFiles.put("simpleContent", new TableInfo.Column("simpleContent", "TEXT", true, 0, null, 1));
                _columnsFiles.put("isRichMode", new TableInfo.Column("isRichMode", "INTEGER", true, 0, null, 1));
                _columnsFiles.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, 1));
                _columnsFiles.put("isHidden", new TableInfo.Column("isHidden", "INTEGER", true, 0, null, 1));
                _columnsFiles.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, 1));
                _columnsFiles.put("showTitle", new TableInfo.Column("showTitle", "INTEGER", true, 0, null, 1));
                _columnsFiles.put("dateCreate", new TableInfo.Column("dateCreate", "INTEGER", true, 0, null, 1));
                _columnsFiles.put("dateLastChange", new TableInfo.Column("dateLastChange", "INTEGER", true, 0, null, 1));
                _columnsFiles.put("userUid", new TableInfo.Column("userUid", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysFiles = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesFiles = new HashSet<>(0);
                TableInfo _infoFiles = new TableInfo("files", _columnsFiles, _foreignKeysFiles, _indicesFiles);
                TableInfo _existingFiles = TableInfo.read(_db, "files");
                if (!_infoFiles.equals(_existingFiles)) {
                    return new RoomOpenHelper.ValidationResult(false, "files(info.weldanix.notepad_alarmclock.common.model.File).\n" + " Expected:\n" + _infoFiles + "\n" + " Found:\n" + _existingFiles);
                }
                // Here key position 1 goes to a TEXT column, as in the audio CREATE statement.
                HashMap<String, TableInfo.Column> _columnsAudio = new HashMap<>(4);
                _columnsAudio.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsAudio.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
                _columnsAudio.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsAudio.put("noteId", new TableInfo.Column("noteId", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysAudio = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesAudio = new HashSet<>(0);
                TableInfo _infoAudio = new TableInfo("audio", _columnsAudio, _foreignKeysAudio, _indicesAudio);
                TableInfo _existingAudio = TableInfo.read(_db, "audio");
                if (!_infoAudio.equals(_existingAudio)) {
                    return new RoomOpenHelper.ValidationResult(false, "audio(info.weldanix.notepad_alarmclock.common.model.Audio).\n" + " Expected:\n" + _infoAudio + "\n" + " Found:\n" + _existingAudio);
                }
                HashMap<String, TableInfo.Column> _columnsImages = new HashMap<>(6);
                _columnsImages.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsImages.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
                _columnsImages.put("noteId", new TableInfo.Column("noteId", "INTEGER", true, 0, null, 1));
                _columnsImages.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                // false here pairs with the absent NOT NULL in the images CREATE statement;
                // changing one without the other fails validation.
                _columnsImages.put("describe", new TableInfo.Column("describe", "TEXT", false, 0, null, 1));
                _columnsImages.put("describePosition", new TableInfo.Column("describePosition", "INTEGER", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysImages = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesImages = new HashSet<>(0);
                TableInfo _infoImages = new TableInfo("images", _columnsImages, _foreignKeysImages, _indicesImages);
                TableInfo _existingImages = TableInfo.read(_db, "images");
                if (!_infoImages.equals(_existingImages)) {
                    return new RoomOpenHelper.ValidationResult(false, "images(info.weldanix.notepad_alarmclock.common.model.Image).\n" + " Expected:\n" + _infoImages + "\n" + " Found:\n" + _existingImages);
                }
                HashMap<String, TableInfo.Column> _columnsLink = new HashMap<>(7);
                _columnsLink.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsLink.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsLink.put("noteId", new TableInfo.Column("noteId", "INTEGER", true, 0, null, 1));
                _columnsLink.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsLink.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsLink.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, null, 1));
                _columnsLink.put("idFileToLink", new TableInfo.Column("idFileToLink", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysLink = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesLink = new HashSet<>(0);
                TableInfo _infoLink = new TableInfo("link", _columnsLink, _foreignKeysLink, _indicesLink);
                TableInfo _existingLink = TableInfo.read(_db, "link");
                if (!_infoLink.equals(_existingLink)) {
                    return new RoomOpenHelper.ValidationResult(false, "link(info.weldanix.notepad_alarmclock.common.model.Link).\n" + " Expected:\n" + _infoLink + "\n" + " Found:\n" + _existingLink);
                }
                // Items point to their list only through listId; no foreign key is declared, so
                // SQLite leaves items in place when their list row is removed.
                HashMap<String, TableInfo.Column> _columnsListItems = new HashMap<>(5);
                _columnsListItems.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsListItems.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
                _columnsListItems.put("isCheck", new TableInfo.Column("isCheck", "INTEGER", true, 0, null, 1));
                _columnsListItems.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsListItems.put("listId", new TableInfo.Column("listId", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysListItems = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesListItems = new HashSet<>(0);
                TableInfo _infoListItems = new TableInfo("list_items", _columnsListItems, _foreignKeysListItems, _indicesListItems);
                TableInfo _existingListItems = TableInfo.read(_db, "list_items");
                if (!_infoListItems.equals(_existingListItems)) {
                    return new RoomOpenHelper.ValidationResult(false, "list_items(info.weldanix.notepad_alarmclock.common.model.ListItem).\n" + " Expected:\n" + _infoListItems + "\n" + " Found:\n" + _existingListItems);
                }
                HashMap<String, TableInfo.Column> _columnsFileFilenameAssociate = new HashMap<>(2);
                _columnsFileFilenameAssociate.put("fileId", new TableInfo.Column("fileId", "TEXT", true, 1, null, 1));
                _columnsFileFilenameAssociate.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysFileFilenameAssociate = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesFileFilenameAssociate = new HashSet<>(0);
                TableInfo _infoFileFilenameAssociate = new TableInfo("FileFilenameAssociate", _columnsFileFilenameAssociate, _foreignKeysFileFilenameAssociate, _indicesFileFilenameAssociate);
                TableInfo _existingFileFilenameAssociate = TableInfo.read(_db, "FileFilenameAssociate");
                if (!_infoFileFilenameAssociate.equals(_existingFileFilenameAssociate)) {
                    return new RoomOpenHelper.ValidationResult(false, "FileFilenameAssociate(info.weldanix.notepad_alarmclock.common.model.FileFilenameAssociate).\n" + " Expected:\n" + _infoFileFilenameAssociate + "\n" + " Found:\n" + _existingFileFilenameAssociate);
                }
                // Reached only when all seven tables match; success carries no message.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d30d9295e2901ce6f1cb552a00c78e49", "20dba25f50d808b6225c0a18da1b79e0");
        // build() rejects a configuration without a context
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(helperOpenCallback)
                .build();
        // The configured factory builds the actual helper; the file is opened through it when a
        // connection is first requested.
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Every DAO maps to an empty list, so none of them needs a type converter supplied when
        // the database is built.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(AlarmDao.class, Collections.emptyList());
        _typeConvertersMap.put(FileDao.class, Collections.emptyList());
        _typeConvertersMap.put(ImageDao.class, Collections.emptyList());
        _typeConvertersMap.put(ListItemDao.class, Collections.emptyList());
        _typeConvertersMap.put(AudioDao.class, Collections.emptyList());
        _typeConvertersMap.put(FileFilenameDao.class, Collections.emptyList());
        _typeConvertersMap.put(LinkDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The seven names are the tables observers can watch, so a write through this database to
        // one of them notifies its observers; the two empty maps add no extra table mappings.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "alarms", "files", "audio", "images", "link", "list_items", "FileFilenameAssociate");
    }

    @Override
    public AlarmDao getAlarmDao() {
        // Double-checked lazy creation: the unlocked read returns a built DAO without locking,
        // otherwise the lock lets only one caller create it. Example: two threads both see null,
        // the first creates AlarmDao_Impl inside the lock, the second then finds it set and
        // returns the same object. The other six getters follow this pattern.
        AlarmDao dao;
        if (this.alarmDao != null) {
            return this.alarmDao;
        }
        synchronized (this) {
            if (this.alarmDao == null) {
                this.alarmDao = new AlarmDao_Impl(this);
            }
            // Read under the lock, so the value returned is the one stored by this caller or an
            // earlier one.
            dao = this.alarmDao;
        }
        return dao;
    }

    @Override
    public ImageDao getImageDao() {
        // Same pattern for imageDao; after the first call every call takes the unlocked path.
        ImageDao dao;
        if (this.imageDao != null) {
            return this.imageDao;
        }
        synchronized (this) {
            if (this.imageDao == null) {
                this.imageDao = new ImageDao_Impl(this);
            }
            dao = this.imageDao;
        }
        return dao;
    }

    @Override
    public FileDao getFileDao() {
        // The lock is the database object itself, shared by all seven getters, so concurrent first
        // calls to different getters also wait on each other.
        FileDao dao;
        if (this.fileDao != null) {
            return this.fileDao;
        }
        synchronized (this) {
            if (this.fileDao == null) {
                this.fileDao = new FileDao_Impl(this);
            }
            dao = this.fileDao;
        }
        return dao;
    }

    @Override
    public LinkDao getLinkDao() {
        // linkDao is created once per database object and reused afterwards.
        LinkDao dao;
        if (this.linkDao != null) {
            return this.linkDao;
        }
        synchronized (this) {
            if (this.linkDao == null) {
                this.linkDao = new LinkDao_Impl(this);
            }
            dao = this.linkDao;
        }
        return dao;
    }

    @Override
    public ListItemDao getListItemDao() {
        // Each NotepadDb_Impl instance builds its own ListItemDao_Impl, bound to that instance.
        ListItemDao dao;
        if (this.listItemDao != null) {
            return this.listItemDao;
        }
        synchronized (this) {
            if (this.listItemDao == null) {
                this.listItemDao = new ListItemDao_Impl(this);
            }
            dao = this.listItemDao;
        }
        return dao;
    }

    @Override
    public AudioDao getAudioDao() {
        // audioDao follows the same create-once rule.
        AudioDao dao;
        if (this.audioDao != null) {
            return this.audioDao;
        }
        synchronized (this) {
            if (this.audioDao == null) {
                this.audioDao = new AudioDao_Impl(this);
            }
            dao = this.audioDao;
        }
        return dao;
    }

    @Override
    public FileFilenameDao getFileFilenameDao() {
        // The last getter, for fileFilenameDao, uses the same lock and caching.
        FileFilenameDao dao;
        if (this.fileFilenameDao != null) {
            return this.fileFilenameDao;
        }
        synchronized (this) {
            if (this.fileFilenameDao == null) {
                this.fileFilenameDao = new FileFilenameDao_Impl(this);
            }
            dao = this.fileFilenameDao;
        }
        return dao;
    }
}
