/*
 * Keeps one text value in app.txt, inside a folder named after the package at the root of external
 * storage, where it outlives the app's cleared preferences. output appends to the file, input
 * returns its first line, and delete removes it. Shared uses these to mirror the uid.
 */
package com.prilaria.chain.vid50028.library;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LocalStorage {
    String dir;
    String filename = "app";

    private String getLocalFileFullPath(Context context) {
        // For example, package com.example.app gives <external storage>/com.example.app/app.txt.
        return Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + filename + ".txt";
    }

    /**
     * 填補データファイル存在チェック
     *
     * @param context コンテキスト
     * @return ファイルの有無
     */
    public boolean isExistLocalFile(Context context) {
        File file = new File(getLocalFileFullPath(context));
        return file.exists();
    }

    /**
     * 填補データ出力
     *
     * @param context コンテキスト
     * @param data データ
     */
    public boolean output(Context context, String data) {
        // Stays false unless the write and flush both succeed.
        boolean isSuccess = false;
        File file = new File(getLocalFileFullPath(context));
        // mkdir creates only the package folder, not missing ancestors; when the folder exists it
        // just returns false.
        file.getParentFile().mkdir();
        // The stream is closed also when writing fails.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file, true)) {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(data);
            bufferedWriter.flush();
            bufferedWriter.close();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 填補データ入力
     *
     * @param context コンテキスト
     * @return データ
     */
    public String input(Context context) {
        // Returns "" when the file is missing, unreadable or empty.
        String data = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(getLocalFileFullPath(context)));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            // Only the first line is read.
            data = bufferedReader.readLine();
            if (data == null) {
                data = "";
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 填補データの削除
     *
     * @param context コンテキスト
     */
    public void delete(Context context) {
        try {
            File file = new File(getLocalFileFullPath(context));
            // A missing file makes delete return false without throwing.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
