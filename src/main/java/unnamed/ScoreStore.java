/*
 * Persists the player's name, best score and music flag in one RMS record store as a single record
 * with id 1. The constructor opens or creates the store, then loads that record, or writes
 * defaults when the store holds any number of records other than one. save rewrites the data by
 * deleting and recreating the whole store, so the new record again gets id 1. load reads it back
 * in the same field order. Callers change the public fields and then call save.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore {
    // Хранилище игровых результатов.
    // Результаты хранятся одной записью в RecordStore.


    private RecordStore recordStore = null;


    // Данные игрока
    public int bestScore;
    public String playerName = "ИГРОК";


    // Ключи из настроек
    public boolean musicOn = true;


    public ScoreStore()
      throws Exception {
        recordStore = RecordStore.openRecordStore("RJ SCORE", true);
        // Zero records on the first run, or more than one, leads to setDefaults, whose save leaves
        // exactly one record.
        if (recordStore.getNumRecords() != 1){
            setDefaults();
        } else {
            load();
        }
    }


    public final void load() {
        try {
            // A zero-size record leaves all fields unchanged.
            if (recordStore.getRecordSize(1) > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);

                // The read order must match the write order in save(): UTF name, int bestScore,
                // boolean musicOn.
                playerName = dis.readUTF();
                bestScore  = dis.readInt();
                musicOn    = dis.readBoolean();

                dis.close();
                bais.close();
            }
        } catch (Exception ex) {
            // Any read failure, including a missing record 1, resets all three fields and saves
            // them.
            setDefaults();
        }

    }


    /**
     * Resets the best score and name but keeps the saved musicOn value.
     */
    public final void restore() {
        try {
            // load runs first so that musicOn holds the stored value before save writes it back.
            // 10 is the same reset score that setDefaults uses.
            load();
            bestScore = 10;
            playerName = "ИГРОК";
            save();
        } catch (Exception ignore) {}
    }


    public final void setDefaults() {
        try {
            bestScore = 10;
            playerName = "ИГРОК";
            musicOn = true;
            // A failed save is swallowed, so the defaults stay in memory even if they were not
            // written.
            save();
        } catch (Exception ex) {}
    }


    public final void close() throws Exception {
        if (null != recordStore) {
            recordStore.closeRecordStore();
        }
    }


    public final void save() throws Exception {
        try {
            // Удаляем старую запись
            if (recordStore.getNumRecords() > 0) {
                // The store is closed before it is deleted because RMS refuses to delete an open
                // store. The reopened empty store gives the next addRecord id 1, which load
                // expects.
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("RJ SCORE");
                recordStore = RecordStore.openRecordStore("RJ SCORE", true);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream      dos  = new DataOutputStream(baos);

            // Пишем
            dos.writeUTF(playerName);
            dos.writeInt(bestScore);
            dos.writeBoolean(musicOn);
            dos.flush();

            byte[] buff = baos.toByteArray();

            // Добавляем новую запись
            recordStore.addRecord(buff, 0, buff.length);

            // Закрываем
            dos.close();
            baos.close();
        } catch (Exception ex) {
            // The exception is rethrown after printing so that callers such as the constructor see
            // the failure.
            ex.printStackTrace();
            throw ex;
        }
    }


}
