/*
 * Manages the app's SQLite database through ORMLite. A single shared instance opens aknekutan.db
 * at schema version 2, creates tables for Event, Analysis, Photo and LocalNotification on first
 * open, and rebuilds them on upgrade. Callers get typed DAOs from getters that create each DAO on
 * first request and then reuse it. close() clears those cached DAOs and the shared instance, so
 * the next getInstance call builds a fresh helper and the getters fetch new DAOs.
 */
package com.app.aknekutan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.aknekutan.models.Analysis;
import com.app.aknekutan.models.Event;
import com.app.aknekutan.models.LocalNotification;
import com.app.aknekutan.models.Photo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import timber.log.Timber;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "aknekutan.db";
    /**
     * When this number is raised, the framework calls onUpgrade with the stored version and the
     * new one on the next open.
     */
    private static final int DATABASE_VERSION = 2;

    private Dao<Event, Integer> eventDao;
    private Dao<Analysis, Integer> analysisDao;
    private Dao<Photo, Integer> photoDao;
    private Dao<LocalNotification, Integer> notificationsDao;

    private static DatabaseHelper instance;

    /**
     * Creates the helper on the first call and returns that same object afterwards; the context
     * passed on later calls is not used.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each table has its own try block, so a failure creating one table is logged and the
     * remaining tables are still attempted.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Event.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
        try {
            TableUtils.createTable(connectionSource, Analysis.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
        try {
            TableUtils.createTable(connectionSource, Photo.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
        try {
            TableUtils.createTable(connectionSource, LocalNotification.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    /**
     * Drops all four tables and logs any error per table. Then, for a stored version below 2, it
     * runs the Photos column change and recreates the tables through onCreate. For example, an
     * upgrade from 1 to 2 takes that branch. The true flag passed to dropTable tells ORMLite to
     * ignore errors such as a missing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, Event.class, true);
        } catch (SQLException e) {
            Timber.e(e);
        }
        try {
            TableUtils.dropTable(connectionSource, Analysis.class, true);
        } catch (SQLException e) {
            Timber.e(e);
        }
        try {
            TableUtils.dropTable(connectionSource, Photo.class, true);
        } catch (SQLException e) {
            Timber.e(e);
        }
        try {
            TableUtils.dropTable(connectionSource, LocalNotification.class, true);
        } catch (SQLException e) {
            Timber.e(e);
        }

        if (oldVersion < 2) {
            try {
                getPhotoDao().executeRaw("ALTER TABLE `Photos` ADD COLUMN date BIGINT;");
            } catch (SQLException e) {
                Timber.e(e);
            }
            onCreate(sqLiteDatabase, connectionSource);
        }
    }

    /**
     * Despite its name, this empties the rows of the four tables with clearTable and keeps their
     * schema. All four calls share one try block, so the first failure is logged and the tables
     * after it are skipped.
     */
    public void dropTables() {
        try {
            TableUtils.clearTable(getConnectionSource(), Event.class);
            TableUtils.clearTable(getConnectionSource(), Analysis.class);
            TableUtils.clearTable(getConnectionSource(), Photo.class);
            TableUtils.clearTable(getConnectionSource(), LocalNotification.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    /**
     * Each DAO getter caches its DAO in a field, so repeated calls return the same object until
     * close() clears it.
     */
    public Dao<Event, Integer> getEventDao() throws SQLException {
        if (eventDao == null) {
            eventDao = getDao(Event.class);
        }
        return eventDao;
    }

    public Dao<Analysis, Integer> getAnalysisDao() throws SQLException {
        if (analysisDao == null) {
            analysisDao = getDao(Analysis.class);
        }
        return analysisDao;
    }

    public Dao<Photo, Integer> getPhotoDao() throws SQLException {
        if (photoDao == null) {
            photoDao = getDao(Photo.class);
        }
        return photoDao;
    }

    public Dao<LocalNotification, Integer> getNotificationsDao() throws SQLException {
        if (notificationsDao == null) {
            notificationsDao = getDao(LocalNotification.class);
        }
        return notificationsDao;
    }

    /**
     * Nulling the shared instance after closing makes getInstance build a new helper instead of
     * returning the closed one.
     */
    @Override
    public void close() {
        super.close();
        eventDao = null;
        analysisDao = null;
        photoDao = null;
        notificationsDao = null;
        instance = null;
    }
}
