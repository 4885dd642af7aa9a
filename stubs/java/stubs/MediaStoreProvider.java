package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 替身：Android 的媒体库(MediaStore)。Robolectric 没有媒体库，测试用
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media") 注册它：
 * 插入的图片存成文件，查询时以 _data 列给出文件路径。
 */
public class MediaStoreProvider extends ContentProvider {
	private final Map<Long, File> files = new HashMap<Long, File>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File dir = new File(getContext().getExternalFilesDir(null), "Pictures");
		dir.mkdirs();
		long id = nextId++;
		files.put(id, new File(dir, id + ".jpg"));
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = files.get(ContentUris.parseId(uri));
		if (file == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	/**
	 * Projection, selection and sort order are ignored, unlike the real MediaStore, which returns
	 * only the requested columns of matching rows.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
		File file = files.get(ContentUris.parseId(uri));
		if (file != null) {
			cursor.addRow(new Object[]{ContentUris.parseId(uri), file.getPath()});
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The values are ignored, unlike the real MediaStore, which writes them.
		return files.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return files.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}
