/*
 * Builds a list of image URLs from the AppConfig settings, the power folder and custom-item JSON,
 * the launch image setting and the BannerList singleton. For the power folder, custom items and
 * banners, it also stores each derived file name in PrefStore under its key. Every URL in the list
 * is then saved as a PNG in the activity's files directory. As an AsyncTask, onPreExecute shows a
 * LoadingDialog, doInBackground runs downloadImages on a worker thread, and onPostExecute closes
 * the dialog and sends message 0 to the handler. The activity supplies the PrefStore, the dialog
 * context and the files directory.
 */
package app.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.quavalio.powerapp.pencafe.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import util.AppConfig;
import util.PrefStore;

/**
 * Downloads the configured icons, power folder, custom-item, launch and banner images into the
 * app's files directory, then signals the handler with message 0.
 */
public class ImageDownloadTask extends AsyncTask {

	/**
	 * Created in onPreExecute and closed in onImagesDownloaded; it is null until the first show,
	 * which dismiss allows for.
	 */
	private LoadingDialog progressDialog;
	private Activity activity;
	private MainActivity.ActiveHandler handler;

	/**
	 * The handler gets only message 0, sent once the batch ends, however many images were actually
	 * saved.
	 */
	public ImageDownloadTask(Activity activity, MainActivity.ActiveHandler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	
	// Returns the part of the URL from "powerapp_" up to ".png"
	private String getFilename(String url) {
		
		String tempUrl = null;
		tempUrl = url.trim();
		
		return tempUrl.substring(tempUrl.indexOf("powerapp_"), tempUrl.indexOf(".png"));
	}

	private void copyStream(InputStream input, OutputStream output) throws IOException {
        
        int data;
        // Copies one byte per read and write call until read returns -1. The output is flushed but
        // not closed, so the caller owns closing both streams.
        while ((data = input.read()) != -1) {
        	output.write(data);
        }
        
        output.flush();
       
    }

	/**
	 * Every URL collected here is downloaded to files/<name>.png. Any exception outside the
	 * per-URL FileNotFoundException catch aborts the rest of the batch; a null setting is skipped.
	 */
	protected Void downloadImages(String... urlStrings) {

		// The file names written here match what the loop below saves. For example, urlOpenKey
		// gets "powerapp_open" and the file is saved as files/powerapp_open.png.
		PrefStore store = new PrefStore(activity);
		InputStream input = null;
		OutputStream output = null;
		List<String> imageUrls = null;
		
		try {
			
			imageUrls = new ArrayList<String>();
			// The twelve fixed image settings are added even when null; the download loop skips a
			// null entry.
			imageUrls.add(AppConfig.settings.get(AppConfig.BACK_PATH));
			imageUrls.add(AppConfig.settings.get(AppConfig.FORWARD_PATH));
			imageUrls.add(AppConfig.settings.get(AppConfig.DELIVERY_PATH));
			imageUrls.add(AppConfig.settings.get(AppConfig.INVITE_PATH));
			imageUrls.add(AppConfig.settings.get(AppConfig.REVIEW_PATH));
			imageUrls.add(AppConfig.settings.get(AppConfig.PUSH_PATH));
			
			imageUrls.add(AppConfig.settings.get(AppConfig.MENU_PATH));
			imageUrls.add(AppConfig.settings.get(AppConfig.HOME_PATH));
			imageUrls.add(AppConfig.settings.get(AppConfig.MYPAGE_PATH));
			imageUrls.add(AppConfig.settings.get(AppConfig.BASKET_PATH));
			imageUrls.add(AppConfig.settings.get(AppConfig.CATEGORY_PATH));
			imageUrls.add(AppConfig.settings.get(AppConfig.SCRAP_PATH));
			
			// Power folder and custom-item images are considered only when the power folder is
			// switched on with exactly "Y".
			String usePowerFolder = AppConfig.settings.get(AppConfig.powerFolderEnabledKey);
			if (usePowerFolder!=null&&usePowerFolder.equals("Y")) {
				
				String powerFolderJson = AppConfig.settings.get(AppConfig.powerFolderKey);
				if (powerFolderJson!=null) {
					try {
						// getString throws on a missing "url_open" or "url_close" before either
						// URL is added, so a partial object adds neither. The catch below confines
						// JSON errors to this block.
						JSONObject json = new JSONObject(powerFolderJson);
						String open_Url = json.getString("url_open");
						String close_Url = json.getString("url_close");
						
						if (open_Url!=null&&!open_Url.isEmpty()) {
	                		imageUrls.add(open_Url);
	                		// If getFilename throws here, the open URL has already been added but
	                		// its name is not stored, and the close URL is not reached.
	                		store.putString(AppConfig.urlOpenKey,getFilename(open_Url));
	                	}
	                	if (close_Url!=null&&!close_Url.isEmpty()) {
	                		imageUrls.add(close_Url);
	                		store.putString(AppConfig.urlCloseKey,getFilename(close_Url));
	                	}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				String custom_json = AppConfig.settings.get(AppConfig.customItemsJson);
            	if(custom_json!=null){
            		
            		
            		// Unlike the power folder block, custom-item JSON errors are not caught
            		// locally. A bad array or a missing "custom_name" or "custom_img" key jumps to
            		// the outer catch, which skips the launch image, the banners and every
            		// download.
            		JSONArray jArray = new JSONArray(custom_json);
            		
            		int length = jArray.length(); 
            		for(int i=0; i<length; i++){
            			 
            			//JSONArray에 들어있는것은 JSONObject
            			JSONObject jObject = jArray.getJSONObject(i);  // JSONObject 추출
            			
            			String name = jObject.getString("custom_name");
            			String img = jObject.getString("custom_img");
            			// Each entry is matched against the twenty configured names in order. The
            			// first match adds the image and stores its file name under the matching
            			// key, and an unmatched name is ignored. A repeated name adds its URL
            			// again and overwrites the stored name.
            			if (name!=null) {
							if (name.equals(AppConfig.customItemName1)) {
								imageUrls.add(img);
								store.putString(AppConfig.customItemImageKey1,getFilename(img));
							} else if (name.equals(AppConfig.customItemName2)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey2,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName3)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey3,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName4)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey4,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName5)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey5,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName6)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey6,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName7)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey7,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName8)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey8,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName9)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey9,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName10)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey10,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName11)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey11,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName12)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey12,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName13)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey13,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName14)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey14,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName15)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey15,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName16)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey16,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName17)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey17,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName18)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey18,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName19)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey19,getFilename(img));
				        	} else if (name.equals(AppConfig.customItemName20)) {
				        		imageUrls.add(img);
				        		store.putString(AppConfig.customItemImageKey20,getFilename(img));
				        	}
            			}
            			
            		}
            	}
			}

			// The launch image is only added to the list; unlike the other optional images, no
			// file name is stored for it.
			if ( AppConfig.settings.get(AppConfig.launchImageKey) != null) {
				imageUrls.add(AppConfig.settings.get(AppConfig.launchImageKey));
			}

			// Banner slots 0 to 9 are checked; an absent slot or one without an image is skipped,
			// and each present banner's file name is stored under its menu key.
			BannerList bl = BannerList.getInstance();
			
			BannerList.BannerItem bt0 = bl.getItem(0);
			if (bt0 != null && bt0.url != null) {
				imageUrls.add(bt0.url);
				store.putString(AppConfig.menuImage0, getFilename(bt0.url));
			}
			
			BannerList.BannerItem bt1 = bl.getItem(1);
			if (bt1 != null && bt1.url != null) {
				imageUrls.add(bt1.url);
				store.putString(AppConfig.menuImage1, getFilename(bt1.url));
			}
			
			BannerList.BannerItem bt2 = bl.getItem(2);
			if (bt2 != null && bt2.url != null) {
				imageUrls.add(bt2.url);
				store.putString(AppConfig.menuImage2, getFilename(bt2.url));
			}

			BannerList.BannerItem bt3 = bl.getItem(3);
			if (bt3 != null && bt3.url != null) {
				imageUrls.add(bt3.url);
				store.putString(AppConfig.menuImage3, getFilename(bt3.url));
			}
			
			BannerList.BannerItem bt4 = bl.getItem(4);
			if (bt4 != null && bt4.url != null) {
				imageUrls.add(bt4.url);
				store.putString(AppConfig.menuImage4, getFilename(bt4.url));
			}
			
			BannerList.BannerItem bt5 = bl.getItem(5);
			if (bt5 != null && bt5.url != null) {
				imageUrls.add(bt5.url);
				store.putString(AppConfig.menuImage5, getFilename(bt5.url));
			}

			BannerList.BannerItem bt6 = bl.getItem(6);
			if (bt6 != null && bt6.url != null) {
				imageUrls.add(bt6.url);
				store.putString(AppConfig.menuImage6, getFilename(bt6.url));
			}
			
			BannerList.BannerItem bt7 = bl.getItem(7);
			if (bt7 != null && bt7.url != null) {
				imageUrls.add(bt7.url);
				store.putString(AppConfig.menuImage7, getFilename(bt7.url));
			}
			
			BannerList.BannerItem bt8 = bl.getItem(8);
			if (bt8 != null && bt8.url != null) {
				imageUrls.add(bt8.url);
				store.putString(AppConfig.menuImage8, getFilename(bt8.url));
			}
			
			BannerList.BannerItem bt9 = bl.getItem(9);
			if (bt9 != null && bt9.url != null) {
				imageUrls.add(bt9.url);
				store.putString(AppConfig.menuImage9, getFilename(bt9.url));
			}
			
			// Downloads run one after another in list order: fixed settings, power folder, custom
			// items, launch image, then banners. A later URL with the same file name overwrites
			// the earlier file.
			for (int i = 0 ; i < imageUrls.size(); i++) {

				// A setting that is not configured has no image to fetch.
				if (imageUrls.get(i) == null) {
					continue;
				}
				String urlString = null;
				urlString = imageUrls.get(i).trim();
			
				String filename = getFilename(urlString);
				// Keeps every saved name starting with "powerapp_" so it matches the names stored
				// in PrefStore.
				if (filename.indexOf("powerapp_") == -1) {
					filename = "powerapp_"+filename;
				}
				// Example: filename "powerapp_home" gives "<filesDir>/powerapp_home.png".
				String path = activity.getFilesDir() + "/" + filename + ".png";
				
				try {
					// The URL is built from the untrimmed list entry; only the file name uses the
					// trimmed copy.
					URL url = new URL(imageUrls.get(i));
					// Each iteration opens a new stream and file, reassigning input and output;
					// both are closed before the next URL, even when the copy fails. If the list
					// yields no stream, output stays null and the close after the loop throws
					// into the outer catch.
					input = url.openStream();

					if (input!=null) {
						
						File file = new File(path);
						// FileOutputStream truncates an existing file, so each run replaces the
						// previous download of the same name.
						output = new FileOutputStream(file);
						
						try {
							this.copyStream(input,output);
						} catch (FileNotFoundException e) {
							
						}
						
					}
				} catch (FileNotFoundException e) {
					
				} finally {
					// Closing inside the loop keeps at most one pair of streams open at a time. An
					// IOException from close escapes to the outer catch and ends the batch.
					if (input!=null) {
						input.close();
					}
					if (output!=null) {
						output.close();
					}
				}
			}
			output.close();
		} catch (Exception e) {
			// After the stack trace the method still returns null, so onPostExecute runs and the
			// handler is signalled even after a partial download.
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Runs on the UI thread via onPostExecute; result is always null because downloadImages
	 * returns null on every path.
	 */
	protected void onImagesDownloaded(Void result) {

		dismiss();
		handler.sendEmptyMessage(0);
	}

	private void dismiss() {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		
		// execute() on this raw task passes an Object[], and the URLs come from the settings, so
		// no parameter is handed on.
		return downloadImages();
	}

	@Override
	protected void onPostExecute(Object result) {
		
		onImagesDownloaded((Void) result);
	}

	@Override
	protected void onPreExecute() {
		
		dismiss();
		// Closes any dialog this task already holds before replacing the reference, so the earlier
		// dialog is not left showing.
		progressDialog = LoadingDialog.show(activity, "", "", true, false, null);
	}

}
