package com.evtera;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/*
 * Writes log lines to a file, stdout or stderr.  A log file is rolled over to a
 * backup file once it has grown past the maximum size.
 */
class LogWriter {
   private String fileName = null;
   private String backupFileName = null;
   private String backupSuffix = "~";
   private int bufferSize = 8 * 1024;
   private long maxFileSize = 0; // in characters. 0 == no limit.
   private long bytesWritten = 0;
   private boolean rolling = false;
   private boolean append = false;
   private boolean useStderr = false;
   private BufferedWriter writer = null;
  
   /**
    * fileName must not be null. An empty name skips all setup and writes to stdout with no backup
    * and no rolling.
    */
   public LogWriter(String fileName, String backupSuffix, long maxFileSize) {
      if( fileName.length() > 0 ){
         // @file format means append to file
         if( fileName.charAt(0) == '@' ){
            this.append = true;
            this.fileName = fileName.substring(1);
         } else {
            this.fileName = fileName;
         }

         // Let STDOUT or STDERR create output stream.
         if( this.fileName.equalsIgnoreCase("stdout") ){
            this.fileName = null; 
         } else if( this.fileName.equalsIgnoreCase("stderr") ){
            this.useStderr = true;
            this.fileName = null; 
         }

         if( backupSuffix != null ){
            this.backupSuffix = backupSuffix;
         }
         if( this.fileName != null ){
            this.backupFileName = this.fileName + this.backupSuffix;
         }
         this.maxFileSize = maxFileSize;
         // Rolling needs both a real file and a positive limit. A limit of 0 or less never rolls.
         if( (this.backupFileName != null) && (this.maxFileSize > 0)){
            this.rolling = true;
         }

         // Back up an existing log file unless appending to it.
         if((this.backupFileName != null) && !this.append) {
            backup();
         }
      }
      this.open();
   }
    
   /**
    * Opens the log file, or STDOUT or STDERR if no file is given or the file
    * can't be opened.
    */
   private void open() {
    OutputStreamWriter streamer = null;

    // Log files take precedence.
    if(this.fileName != null) {
       try {
          streamer = new OutputStreamWriter(new FileOutputStream(this.fileName, this.append));
       }
       catch( FileNotFoundException e ) {
          Tut.warning("LogWriter: Could not open "+this.fileName+". "+e.toString());
          streamer = null;
       }
       catch( SecurityException e ) {
          Tut.warning("LogWriter: Could not open "+this.fileName+". "+e.toString());
          streamer =  null;
       }
    }

    // Open the STDOUT or STDERR based on the state of the log file
    // opening above.
    if(streamer == null) {
       try {
          if(this.useStderr) {
             streamer = new OutputStreamWriter(System.err);
          }
          else {
             streamer = new OutputStreamWriter(System.out);
          }

          this.rolling = false;
       }
       catch( SecurityException e ) {
          Tut.warning("LogWriter: "+e);
          Tut.warning("LogWriter: Could not open STDOUT|STDERR file streams.");
          streamer = null;
       }
    }

    if( streamer != null ){
      this.writer = new BufferedWriter(streamer, this.bufferSize);
    }
    // The count restarts on each open. With "@" append, text already in the file does not count
    // toward the limit.
    this.bytesWritten = 0;
    onOpened();
  } // open()

   /**
    * Backup the file.  The trace file is closed as a side-effect, also when it is gone.
    */
   private void backup() {

    // Close the file stream.
    try {
       if (this.writer != null) {
          this.writer.close();
       }
    }
    catch( IOException e ) {
       Tut.warning("LogWriter: Could not close the file writer. "+e.toString());
    }

    // Backup only if the file exists
    File file = new File(this.fileName);
    if (file.exists()) {

       // Backup the trace file.
       File backupFile = new File(this.backupFileName);
       // Only one backup is kept. The previous backup is deleted so the rename has a free target.
       if (backupFile.exists()) {
          if (!backupFile.delete()) {
             Tut.warning( "LogWriter: Could not delete existing backup file.");
          }
       }

       if (!file.renameTo(backupFile)) {
          Tut.warning( "LogWriter: Could not backup trace file.");
       }
    } // File exists.

  } // backup()

   /**
    * Backup the log file if needed.
    */
   private void rollIfNeeded() {
    // Rolling log file.
    if( this.rolling && (this.bytesWritten >= this.maxFileSize) ) {
       backup();
       open();
    }
  }

   /** Called after each open; does nothing. */
   private void onOpened() {
  }
    
   public void write( String message ) {
      if( this.writer != null ) {
         try {
            this.writer.write( message );
            this.writer.newLine(); // platform independent.
            // Each line is flushed at once, so the file holds every line counted so far when it is
            // renamed.
            this.writer.flush();

            // Counts characters, not encoded bytes.
            this.bytesWritten += message.length();

            // Rolling log file?
            rollIfNeeded();
         }
         catch( IOException e ) {
            Tut.warning( e );
         }
      } // Trace stream open.
      else {
         // No writer could be opened; fall back to Tut.out.
         Tut.out( message );
      }

   } // write()

} // LogWriter
