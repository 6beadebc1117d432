/*
 * Supplies a resource bundle that maps each FTP command prefix to the leading reply-code digits
 * accepted for it. Keys keep the trailing space of commands that take an argument, so a lookup key
 * is the command text up to its argument; FTP_INIT is a key, not a command. USER accepts 3 or 2
 * because a server may ask for a password or log in directly. RNFR and REST accept only 3 because
 * each expects a follow-up command.
 */
package com.belsaria.webproxy.util.ftp;

import java.util.ListResourceBundle;

/**
 * A resource containing the expected FTP reply codes per command.
 *
 */
final class FtpReplyTable extends ListResourceBundle {
   /**
    * Accepted leading digits of the FTP reply code for each command.
    *
    */
   static final Object[][] replyCodes = {   {"FTP_INIT",new String[] {"2"}},

                                     {"ACCT " , new String[] {"2"}},
                                     {"APPE " , new String[] {"1", "2"}},
                                     {"CDUP" , new String[] {"2"}},
                                     {"CWD " , new String[] {"2"}},
                                     {"DELE " , new String[] {"2"}},
                                     {"LIST" , new String[] {"1", "2"}},
                                     {"MKD " , new String[] {"2"}},
                                     {"PASV" , new String[] {"2"}},
                                     {"PASS " , new String[] {"2", "3"}},
                                     {"PORT " , new String[] {"2"}},
                                     {"PWD" , new String[] {"2"}},
                                     {"QUIT" , new String[] {"2"}},
                                     {"RETR " , new String[] {"1", "2"}},
                                     {"RNFR " , new String[] {"3"}},
                                     {"RNTO " , new String[] {"2"}},
                                     {"REST " , new String[] {"3"}},
                                     {"RMD " , new String[] {"2"}},
                                     {"SITE " , new String[] {"2"}},
                                     {"STOR " , new String[] {"1", "2"}},
                                     {"SYST" , new String[] {"2"}},
                                     {"TYPE " , new String[] {"2"}},
                                     {"USER " , new String[] {"3", "2"}}
                                };

    /**
     * A method to return the FTP reply codes.
     *
     * @return the reply codes table.
     */

    public Object[][] getContents() {
        // Returns the static array itself, not a copy; ListResourceBundle reads it once to build
        // its lookup map.
        return replyCodes;
    }
}
