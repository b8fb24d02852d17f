/*
 * Keeps the registered servers in a table keyed by host name and mirrors it to a serialized file
 * named "hosts" in the working directory. The constructor loads the file. Each add or delete
 * rewrites the whole file. getHosts returns the hosts as an array sorted by name using an in-place
 * quicksort.
 */
package m2soft.rdsystem.manager4;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import m2soft.rdsystem.manager4.resources.DebugPrint;

/**
 * RDServer Host들을 관리하는 클래스.
 */
final class HostManager {
    
    /**
     * loadFromFile replaces this table as a whole. Until then it is empty, and it stays empty if
     * the file is missing or unreadable.
     */
    Hashtable hostTable = new Hashtable();
    /**
     * This is only stored here. No method of this class reads it.
     */
    String currentActiveHost;
    
    public HostManager() {
        loadFromFile();
    }
    
    public void setActiveHost(String name) {
        currentActiveHost = name;
    }
    
    void addServer(String hostName, Host host) {
        
        // Hashtable accepts neither null keys nor null values. This guard quietly ignores such
        // calls instead of throwing.
        if ((hostName == null) || (host == null)) {
            return;
        }
        
        // A name that is already present is overwritten, so host names are unique.
        hostTable.put(hostName, host);
        try {
            // Save errors are printed and not passed on, so the table in memory can differ from
            // the file.
            saveToFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    void deleteServer(String hostName) {
        
        // Removing a name that is not present changes nothing, but the file is still rewritten.
        hostTable.remove(hostName);
        try {
            saveToFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    Host getHost(String hostName) {
        return (Host)hostTable.get(hostName);
    }
    
    Host[] getHosts() {
        
        int size = hostTable.size();
        Collection c = hostTable.values();
        
        Host hosts[] = new Host[size];
        int i = 0;
        
        for (Iterator iter = c.iterator(); iter.hasNext();) {
            hosts[i++] = (Host)iter.next();
        }
        
        // A zero- or one-element array is already sorted. The recursion also expects at least one
        // element, because it reads hosts[left].
        if (hosts.length > 1) {
            quick_sort(hosts,0,hosts.length-1);
        }
        
        return hosts;
    }
    
    /**
     * This sorts hosts[left..right] by name in ascending String.compareTo order, which is
     * case-sensitive. It takes the leftmost host as the pivot, and the partition moves a "hole"
     * between the two ends. For example, the names b,a,c give a pivot of b. The right scan stops
     * at a, which goes into slot 0. The scans then meet at slot 1, where b is placed. Both sides
     * have at most one element, so the result is a,b,c.
     */
    void quick_sort(Host[] hosts, int left, int right) {
        int l_hold, r_hold;
        Host pivot;
        int pivot_num;

        l_hold = left;
        r_hold = right;
        pivot = hosts[left];
        while(left < right) {
            // Names equal to the pivot stay on the right side, so duplicate names end up after the
            // pivot.
            while((hosts[right].getName().compareTo(pivot.getName())>=0) && (left<right))
                right--;
            if(left != right) {
                hosts[left]=hosts[right];
            }
            while((hosts[left].getName().compareTo(pivot.getName())<=0) && (left<right))
                left++;
            if(left != right) {
                hosts[right]=hosts[left];
                right--;
            }
        }
        // left and right have met, so this slot is the pivot's final position: names at or below
        // it are on the left, and names at or above it are on the right.
        hosts[left]=pivot;
        pivot_num=left;
        left=l_hold;
        right=r_hold;
        if(left<pivot_num)
            quick_sort(hosts,left,pivot_num-1);
        if(right>pivot_num)
            quick_sort(hosts,pivot_num+1,right);
        
    }
    
    /**
     * The file name is relative, so the working directory decides which "hosts" file is read.
     */
    void loadFromFile() {
        
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            fileIn = new FileInputStream("hosts");
            in = new ObjectInputStream(fileIn);
            
            // The stored object must be a Hashtable of name to Host, as written by saveToFile.
            hostTable = (Hashtable)in.readObject();
            
        } catch ( FileNotFoundException fnfe ) {
            // ignore
        } catch ( IOException ioe ) {
            DebugPrint.print( ioe.getMessage() + ": hosts" );
        } catch ( ClassNotFoundException cnfe ) {
            DebugPrint.print( cnfe.getMessage() + ": hosts" );
        } finally {
            if ( fileIn != null ) {
                try {
                    fileIn.close();
                } catch ( Exception e2 ) {
                    // ignore
                }
            }
        }
        
    }
    
    /**
     * Overwrites "hosts" with the whole table. If the file can't be opened, it creates an empty
     * file and retries once. Other IO errors are passed on to the caller.
     */
    void saveToFile() throws Exception {
        
        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try {
            
            // This opens the file and truncates it. The full table is written again each time.
            fileOut = new FileOutputStream("hosts");
            out = new ObjectOutputStream(fileOut);
            
            out.writeObject(hostTable);
            
        } catch (FileNotFoundException fnfe) {
            try {
                // If the file cannot be opened, this creates an empty file and calls saveToFile
                // once more.
                FileOutputStream temp = new FileOutputStream(new File("hosts"));
                temp.close();
                saveToFile();
            } catch (Exception e) {
                DebugPrint.print(fnfe.getMessage() + ": can't create file hosts");
            }
        } catch (IOException ioe) {
            // Other I/O errors are rethrown. addServer and deleteServer catch and print them.
            throw ioe;
        } finally {
            if ( fileOut != null ) {
                try {
                    fileOut.close();
                } catch ( Exception e2 ) {
                    // ignore
                }
            }
        }
        
    }
}
