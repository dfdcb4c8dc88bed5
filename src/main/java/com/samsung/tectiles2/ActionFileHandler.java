/*
 * Stores a list of TectileData records in a text file, one record per line, with up to three
 * fields on a line separated by the control character U+0001. write puts a name on the first line
 * and then one line per record, built from getData1, getData2 and getData3; read splits every line
 * it finds on that same character and builds a record from one, two or three fields. Both methods
 * print I/O failures instead of throwing, so a caller may get a shorter list from read or a partly
 * written file from write.
 */
package com.samsung.tectiles2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ActionFileHandler {
    private static final String TAG = "ActionFileHandler";
    
    public static ArrayList<TectileData> read(String fName){
        TectileUtil.showLog(TAG,"read()");
        ArrayList<TectileData> datas = new ArrayList<TectileData>();
        FileInputStream fstream = null;
        try {
            // A missing file throws FileNotFoundException, an IOException, so the empty list is
            // returned.
            fstream = new FileInputStream(fName);
            BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
            String strLine = "";
            
            byte [] delimiter = new byte[1];
            // One-character field separator, the same one write uses.
            delimiter[0] = 1;
            String token = new String(delimiter);
            
            String[] fields = strLine.split(token); 
            TectileUtil.showLog(TAG,"strLine = "+strLine);
            
            //read actions
            while ((strLine = br.readLine()) != null)   {
                TectileUtil.showLog(TAG,"strLine = "+strLine);
                
               
                // String.split drops trailing empty fields, so a line written with an empty third
                // field reads back as two fields and uses the two-argument constructor.
                fields = strLine.split(token); 
               
                TectileData data = null;
                TectileUtil.showLog(TAG,"tokens = "+fields.length);
                // A line with more than three fields leaves data null and is skipped.
                switch(fields.length){
                case 1:
                    TectileUtil.showLog(TAG," 0 : "+fields[0]);
                    data = new TectileData(fields[0]);
                    break;
                case 2:
                    TectileUtil.showLog(TAG," 0 : "+fields[0]+" 1 : "+fields[1]);
                    data = new TectileData(fields[0],fields[1]);
                    break;
                case 3:
                    TectileUtil.showLog(TAG," 0 : "+fields[0]+" 1 : "+fields[1]+" 2 : "+fields[2]);
                    data = new TectileData(fields[0],fields[1],fields[2]);
                    break;
                }
                
                if(data != null){
                    datas.add(data);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally{
            try {
                // Any failure while closing, including a stream that never opened, is ignored.
                fstream.close();
            } catch (Exception e) {
                
            }
        }
        return datas;
    }
    
    /**
     * Overwrites fName with tName on the first line followed by one line per record; an empty list
     * writes only the name line.
     */
    public static void write(String fName, String tName, ArrayList<TectileData> datas){
        TectileUtil.showLog(TAG,"write()");
        
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(fName));
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be opened nothing is written and the method returns early.
            return;
        }
        
        byte [] delimiter = new byte[1];
        delimiter[0] = 1;
        String token = new String(delimiter);
        
        String str="";
        
        try {
            writer.write(tName);
            writer.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        TectileUtil.showLog(TAG,"size = " + datas.size());
        for(int i = 0; i < datas.size(); i++){
            TectileData data = datas.get(i);
            
            
            // All three getters are written on every line, so every record line holds exactly two
            // separators.
            str = 
                    data.getData1()+token
                    +data.getData2()+token
                    +data.getData3();
            TectileUtil.showLog(TAG,"str = " + str);
            // Each write and newLine has its own catch, so a failed line is logged and the loop
            // carries on with the next record.
            try {
                writer.write(str);
            } catch (IOException e) {
                e.printStackTrace();
            }        
            try {
                writer.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        if(writer!=null){
                try {
                    // Flush comes before close so buffered lines reach the file; a failure in
                    // either is only printed.
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }    
}
