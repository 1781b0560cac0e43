/*
 * Deletes downloaded songs off the UI thread: for each path it removes the file, tells the
 * fragment, and deletes the matching download row and media-store entry. The listener hears
 * onStart before the work and onFinish afterwards.
 */
package org.Branelin.quiwse.cleanup;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import org.Branelin.quiwse.download.DownloadContract;
import org.Branelin.quiwse.editer.util.Logger;
import org.Branelin.quiwse.fragment.MyDownloadFragmentGt;

public class FileDeleteTask extends AsyncTask
{
    private final Context context;
    // -------------------------------------------------------------------------
    private CleanupListener listener = null;
    /**
     * Parallel to ids: entry i of paths and entry i of ids describe the same download, so ids must
     * hold at least as many entries as paths.
     */
    private ArrayList<String> paths = null;
    private ArrayList<Integer> ids = null;
    private MyDownloadFragmentGt fragment = null;
    // -------------------------------------------------------------------------
    public FileDeleteTask(CleanupListener listener, Context context,MyDownloadFragmentGt fragment,ArrayList<String> paths,ArrayList<Integer> ids)
    {
        super();
        this.context = context;
        this.listener = listener;
        this.paths = paths;
        this.ids = ids;
        this.fragment = fragment;
    }
    
    @Override
    protected void onPreExecute()
    {
        if (this.listener != null) { this.listener.onStart(); }
    }
    
    @Override
    protected Object doInBackground(Object[] params)
    {
        return deleteFiles();
    }
    
    @Override
    protected void onProgressUpdate(Object[] values)
    {
        if (this.listener != null) { Logger.log("", "iii"); }
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        notifyDone((Integer)result);
    }
    
    /**
     * The names argument is ignored; paths and ids drive all of the work, and the method returns 1
     * however many deletions succeeded.
     */
    protected Integer deleteFiles(String... names)
    {
        for (int i=0; i<paths.size(); i++)
        {
            File file = new File(paths.get(i));
            
            if (file.exists())
            {
                if (file.isFile() == true)
                {
                    // If immediate deletion fails, the file is scheduled for removal when the JVM
                    // exits, and the fragment is told in either case.
                    if (! file.delete())
                    {
                        file.deleteOnExit();
                    }
                    fragment.onSongDeleted(paths.get(i));
                }
            }
            // Both provider deletions run even when the file was already gone; the download row is
            // addressed as contentUri plus "/" plus the id, so id 7 gives contentUri + "/7".
            context.getContentResolver()
                    .delete(Uri.parse(DownloadContract.contentUri + "/" + String.valueOf(ids.get(i))), null, null);
            context.getContentResolver()
                    .delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
                            new String[]{paths.get(i)});
        }
        return 1;
    }
    
    protected void notifyDone(Integer result)
    {
        if (this.listener != null) { this.listener.onFinish(); }
    }
}
