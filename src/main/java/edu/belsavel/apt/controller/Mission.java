package edu.belsavel.apt.controller;

/**
 * This is something that we need to distinguish between JWST and HST.  Each mission carries
 * the file extension used for its proposal files.
 */

public enum Mission {
   /**
    * Each extension includes its leading dot, so HST proposal files end in ".apt" and JWST ones in
    * ".aptx".
    */
   HST(".apt"),
   JWST(".aptx");

   public final String fileExtension;

   Mission(String fileExtension) {
      this.fileExtension = fileExtension;
   }

}
