/*
 * Reads a book's XML description with dom4j and keeps the result in one shared instance: an
 * environment, a map from resource id to full file path, markers linked to pages, course audio
 * ids, page indices, and events built from groups of actions. parse fills these in a fixed order:
 * environment, then resources with markers, then courses whose pages attach to markers by id, then
 * events. It then sorts markers and page indices by page index and takes the marker size from the
 * first marker's file. parseTemp fills a separate set of temp markers, courses and page indices
 * from a second file and reuses the book path stored by the last parse. The loader methods
 * parseEnvironmentForLoad, parseResources and the parseEvents overloads return new objects instead
 * of filling fields, but every one of them replaces the shared root element.
 */
package com.syviria.iyike.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.Audio;
import com.syviria.iyike.model.BaseAction;
import com.syviria.iyike.model.BaseEvent;
import com.syviria.iyike.model.Button3D;
import com.syviria.iyike.model.Environment;
import com.syviria.iyike.model.Group;
import com.syviria.iyike.model.Image2D;
import com.syviria.iyike.model.Marker;
import com.syviria.iyike.model.Model3D;
import com.syviria.iyike.model.Page;
import com.syviria.iyike.model.Size;
import com.syviria.iyike.model.TouchButtonEvent;
import com.syviria.iyike.model.TouchModelEvent;
import com.syviria.iyike.model.TrackedEvent;
import com.syviria.iyike.model.Vector2D;
import com.syviria.iyike.model.Vector3D;
import com.syviria.iyike.model.Video2D;
import com.syviria.iyike.model.Website;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 工作类：解析绘本的XML文件
 */
public class XMLParse {

	/** 单例引用 */
	private static XMLParse mInstance = null;
	
	/** environment node 环境节点 */
	private Environment mEnvironment = null;
	
	/** resources node 资源节点 */
	private HashMap<String, String> mResources = null;
	
	/** events node 事件节点 */
	private HashMap<String, BaseEvent> mEvents = null;
	
	/** markers 集合 */
	private ArrayList<Marker> mMarkers = null;
	
	/** courses node 课程节点 */
	private HashMap<String, String> mCourses = null;
	
	/** page index 集合 */
	private ArrayList<Integer> mPageIndexs = null;
	
	/** 绘本资源路径 */
	private String mBookPath = null;
	
	/** 标记Marker的尺寸 */
	private Size mMarkerSize = null;
	
	/** 根节点 */
	private Element mRootElement = null;
	
	/** 影子 markers 集合 */
	private ArrayList<Marker> mTempMarkers = null;

	/** 影子 course 集合 */
	private HashMap<String, String> mTempCourses = null;

	/** 影子 page index 集合 */
	private ArrayList<Integer> mTempPageIndexs = null;
	
	/**
	 * 构造函数：XMLParse类
	 */
	private XMLParse() {
		
		// The fields are all still null here, so this call changes nothing. The collections below
		// are created once and afterwards only cleared in place, never reassigned, so references
		// handed out by the getters stay attached to the live data across later parses.
		clearAll();
		
		mEnvironment = new Environment();
		
		mResources = new HashMap<String, String>();
		
		mEvents = new HashMap<String, BaseEvent>();
		
		mMarkers = new ArrayList<Marker>();
		
		mCourses = new HashMap<String, String>();
		
		mPageIndexs = new ArrayList<Integer>();
		
		mTempMarkers = new ArrayList<Marker>();
		
		mTempCourses = new HashMap<String, String>();
		
		mTempPageIndexs = new ArrayList<Integer>();
	}
	
	/**
	 * 获取XMLParse的单例
	 */
	public synchronized static XMLParse getInstance() {
		
		// Creates the single instance on first use; the method is synchronized, so two threads
		// calling at the same moment get the same object rather than two.
		if(mInstance == null) {
			mInstance = new XMLParse();
		}
		
		return mInstance;
	}
	
	/**
	 * 创建不加载外部实体的SAXReader
	 */
	private static SAXReader createSAXReader() {
		
		// Every read in this class goes through a reader built here, with loading of external
		// general entities, external parameter entities and external DTDs switched off before any
		// book file is read.
		SAXReader saxReader = new SAXReader();
		disableFeature(saxReader, "http://xml.org/sax/features/external-general-entities");
		disableFeature(saxReader, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(saxReader, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		return saxReader;
	}
	
	/**
	 * 关闭解析器的某项特性，不支持时忽略
	 */
	private static void disableFeature(SAXReader saxReader, String feature) {
		
		try {
			// A parser that does not recognise a feature throws here; the exception is only
			// logged, so the reader is still returned with whichever features it did accept.
			saxReader.setFeature(feature, false);
		}
		catch(SAXException er) {
			
			Log.e("Iyike", "SAXException error");
		}
	}
	
	/**
	 * 解析ikd文件的XML, 并保存数据
	 */
	@SuppressLint("UseValueOf")
	public void parse(String ikdID, String bookPath, String filePath) {
		
		//Load Markers
		if(TextUtils.isEmpty(filePath) == true) {		
			// With no file path there is no new parse. The marker size is recomputed from the
			// first marker kept by the previous parse, and all other fields stay exactly as they
			// were.
			if(mMarkers != null && mMarkers.size() > 0) {	
				String markerPath = mMarkers.get(0).getPath();				
				if(TextUtils.isEmpty(markerPath) == false) {
					mMarkerSize = ARUtil.getInstance().getMarkerSizeByPath(markerPath);
				}
			}

			return;
		}
		
		//Clear
		clearAll();
		
		//Parse
		SAXReader saxReader = createSAXReader();		
		// clearAll has already emptied every collection, the temp ones included, before this read.
		// So if the read fails the collections stay empty, while mBookPath, mMarkerSize and
		// mRootElement keep the values from the previous parse.
		Document document = null;
		try {
			
			// Any failure here, such as a missing file or malformed XML, is only logged and leaves
			// document null, which skips all parsing below.
			document = saxReader.read(new FileInputStream(filePath));
		} 
		catch(DocumentException er) {
			
			Log.e("Iyike", "DocumentException error");
		}
		catch(Exception er) {
			
			Log.e("Iyike", "Exception error");
		}
		
		// The book path is stored first because every marker and resource path is built by
		// prefixing it. Resources must run before courses because parsePage looks up each page's
		// marker in mMarkers by id. Events run last.
		if(document != null) {
	
			//绘本资源路径
			mBookPath = bookPath;
			
			// Root Element
			mRootElement = document.getRootElement();
		
			// Environment
			parseEnvironment(bookPath, mEnvironment);
		
			// Resources
			parseResources();
		
			// Marker, Course, 由于涉及到关联Page, 所以放到Resources和courses解析完成后
			// Page
			parseCourses();

			// Events
			parseEvents();

			// Make pages sorted
			if (mMarkers != null) {
				// Markers with a page come first in ascending page index, and markers without a
				// page go last. For example, markers on pages 3, none and 1 end up ordered 1, 3,
				// none. Collections.sort is stable, so markers with equal indices keep their
				// document order.
				Collections.sort(mMarkers, new Comparator<Object>() {
					
					public int compare(Object o1, Object o2) {
						
						if (o1 instanceof Marker) {
							
							Page p1 = ((Marker) o1).getPage();
							Page p2 = ((Marker) o2).getPage();
							// Exactly one of the two pages is null at this point, so the marker
							// that has a page is ordered first.
							if ((p1 == null) != (p2 == null)) {
								
								// Markers without a page sort after those with one.
								return p1 == null ? 1 : -1;
							}
							if (p1 != null && p2 != null) {
								
								// Boxes one index so it can be compared with the other, giving
								// ascending page order.
								return new Integer(p1.getPageIndex())
										.compareTo(p2.getPageIndex());
							} 
							else {
								
								// Reached only when both pages are null; they compare equal, so
								// their relative order is kept.
								return 0;
							}
						} 
						else {
							return 0;
						}
					}
				});
			}

			if (mPageIndexs != null) {
				// Sorts page indices ascending and keeps duplicates from pages that share an
				// index; for example 5, 2, 5 becomes 2, 5, 5.
				Collections.sort(mPageIndexs, new Comparator<Integer>() {
					
					public int compare(Integer o1, Integer o2) {
						return o1.compareTo(o2);
					}
				});
			}

			//标记尺寸
			if(mMarkerSize == null) {
				
				// The 400 by 400 default applies only when no earlier parse has set a size,
				// because clearAll never resets mMarkerSize.
				mMarkerSize = new Size(400, 400);
			}
			
			//Get First Marker to calculate Marker size
			//用第一个页面的Marker要计算标记尺寸
			if(mMarkers != null && mMarkers.size() > 0) {
				
				// After sorting, element 0 is the marker with the lowest page index, or a marker
				// without a page when none has one. The size comes from that marker's file and
				// replaces both the default and any earlier value.
				String markerPath = mMarkers.get(0).getPath();
				if(TextUtils.isEmpty(markerPath) == false) {
					mMarkerSize = ARUtil.getInstance().getMarkerSizeByPath(markerPath);
				}
			}
		}
	}

	/**
	 * 解析影子ikd文件的XML, 并保存数据
	 */
	@SuppressLint("UseValueOf")
	public void parseTemp(String ikdID, String filePath) {

		// Parse
		SAXReader saxReader = createSAXReader();		
		// Unlike parse, nothing is cleared first, so repeated calls append to the temp collections
		// until clearAll runs. Marker paths here are built with mBookPath, so parse should already
		// have run for the same book.
		Document document = null;
		try {
			
			document = saxReader.read(new FileInputStream(filePath));
		} 
		catch(DocumentException er) {
			
			Log.e("Iyike", "DocumentException error");
		}
		catch(Exception er) {
			
			Log.e("Iyike", "Exception error");
		}
		
		// Markers are read before courses because parseTempPage attaches each page to a temp
		// marker it finds by id.
		if(document != null) {
		
			// Root Element
			Element rootElement = document.getRootElement();

			//Marker
			parseTempMarker(rootElement);
			
			// Course, 由于涉及到关联Page, 所以放到mTempMarkers解析完成后
			// Temp Page
			parseTempCourses(rootElement);



			// Make pages sorted
			if (mTempMarkers != null) {
				// Same ordering as in parse: pages in ascending index first, markers without a
				// page last.
				Collections.sort(mTempMarkers, new Comparator<Object>() {
					
					public int compare(Object o1, Object o2) {
						
						if (o1 instanceof Marker) {
							
							Page p1 = ((Marker) o1).getPage();
							Page p2 = ((Marker) o2).getPage();
							if ((p1 == null) != (p2 == null)) {
								
								return p1 == null ? 1 : -1;
							}
							if (p1 != null && p2 != null) {
								
								return new Integer(p1.getPageIndex())
										.compareTo(p2.getPageIndex());
							} 
							else {
								
								return 0;
							}
						} 
						else {
							return 0;
						}
					}
				});
			}

			if (mTempPageIndexs != null) {
				// Ascending order; duplicate indices are kept.
				Collections.sort(mTempPageIndexs, new Comparator<Integer>() {
					
					public int compare(Integer o1, Integer o2) {
						return o1.compareTo(o2);
					}
				});
			}
		}
	}
	
	/**
	 * 影子：解析courses节点
	 */
	private void parseTempCourses(Element rootElement) {

		// Only a root with exactly one courses child is read; with none or several, no temp
		// courses or pages are collected.
		List<Element> coursesElements = rootElement.elements("courses");
		if(coursesElements != null 
				&& coursesElements.size() == 1) {
			
			Element coursesElement = coursesElements.get(0);
			if(coursesElement != null) {
				
				parseTempCourse(coursesElement);
			}
		}
	}

	/**
	 * 影子：解析course节点
	 */
	private void parseTempCourse(Element coursesElement) {

		if(coursesElement != null) {
		
			List<Element> courseElements = coursesElement.elements("course");
			if(courseElements != null && courseElements.size() > 0) {
			
				for(Element courseElement : courseElements) {
					
					if(courseElement != null) {
					
						//ID
						Element courseIDElement = courseElement.element("id");
						
						// A course without read_through contributes neither an audio entry nor any
						// pages.
						Element readThroughElement = courseElement.element("read_through");
						if (readThroughElement != null) {
							
							//Audio ID
							Element audioIDElement = readThroughElement.element("audio_id");
							// The course-to-audio entry needs both a non-empty course id and a
							// non-empty audio id, and a repeated course id replaces the earlier
							// audio id. The course's pages are parsed even when this check fails,
							// and receive null as course id if the id element is missing.
							if (courseIDElement != null
									&& TextUtils.isEmpty(courseIDElement.getTextTrim()) == false
									&& audioIDElement != null
									&& TextUtils.isEmpty(audioIDElement.getTextTrim()) == false) {
	
								mTempCourses.put(courseIDElement.getTextTrim(), audioIDElement.getTextTrim());
							}
	
							//Page
							parseTempPage(courseElement, courseIDElement != null ? courseIDElement.getTextTrim() : null);
						}
					}
	    		}
			}
		}
	}
	
	/**
	 * 影子：解析page节点
	 */
	private void parseTempPage(Element courseElement, String courseID) {

		if(courseElement != null) {
		
			// The path is relative to the course element, so only page elements inside its own
			// pages child are visited.
			List<Element> pagesElement = courseElement.selectNodes("pages/page");
			if(pagesElement != null && pagesElement.size() > 0) {
			
				for(Element pageElement : pagesElement) {
					
					if(pageElement != null) {
					
						Page page = new Page();
						if(page != null) {
							
							//ID
							Element pageIDElement = pageElement.element("id");
							// A page without a non-empty id is dropped completely: its index is
							// not recorded and it is not attached to any marker.
							if(pageIDElement != null 
									&& TextUtils.isEmpty(pageIDElement.getTextTrim()) == false) {
								
								page.setID(pageIDElement.getTextTrim()); 
								
								//Index
								Element pageIndexElement = pageElement.element("page_index");
								// The index is recorded only when the trimmed text consists of
								// digits. It is stored both on the page and in the temp index
								// list, so the list gets one entry per page that carries an index,
								// duplicates included.
								if(pageIndexElement != null 
										&& TextUtils.isDigitsOnly(pageIndexElement.getTextTrim()) == true) {
									
									page.setPageIndex(Integer.parseInt(pageIndexElement.getTextTrim())); 								
									mTempPageIndexs.add(Integer.parseInt(pageIndexElement.getTextTrim()));
								}
								
								//Marker ID
								Element markerIDElement = pageElement.element("marker_id");
								// An empty or missing marker id makes getTempMarkerByID return
								// null, and the page then stays unattached.
								if(markerIDElement != null) {
									
									page.setMarkerID(markerIDElement.getTextTrim()); 
								}
								
								//Course ID
								page.setCourseID(courseID);
								
								//Page
								if(mTempMarkers != null) {
									
									// Pages that share a marker id each call setPage on the same
									// marker, in document order.
									Marker marker = getTempMarkerByID(page.getMarkerID());
									if(marker != null) {
										marker.setPage(page);
									}
								}
							}
						}
					}
	    		}
			}
		}
	}
	
	/**
	 * 影子：获取Marker by ID
	 */
	private Marker getTempMarkerByID(String markerID) {
		
		// Linear search that returns the first marker whose id equals the argument. It returns
		// null for an empty id, an empty list or no match.
		Marker marker = null;
		
		if(TextUtils.isEmpty(markerID) == false) {
			
			if(mTempMarkers != null && mTempMarkers.size() > 0) {
				
				for(Marker markerElement : mTempMarkers) {
					
					if(markerElement != null && markerID.equals(markerElement.getMarkerID())) {
						
						marker = markerElement;
						break;
					}
				}
			}
		}
		
		return marker;
	}
	
	/**
	 * 影子：解析Markers节点
	 */
	private void parseTempMarker(Element rootElement) {
		
		// Only markers under a single resources element are read. Each needs a non-empty id and
		// path, and its stored path is mBookPath followed directly by the relative path with no
		// separator added. For example, a book path of /books/b1/ and a path of m/p1.jpg give
		// /books/b1/m/p1.jpg.
		if(rootElement != null) {
		
			// resources
			List<Element> resourcesElements = rootElement.selectNodes("resources");
			if(resourcesElements != null 
					&& resourcesElements.size() == 1) {
	
				Element resourcesElement = resourcesElements.get(0);
				if(resourcesElement != null) {							
				
					List<Element> markerElements = resourcesElement.selectNodes("markers/marker");
					if(markerElements != null && markerElements.size() > 0) {
						
						for(Element markerElement : markerElements) {
							
							Element markerIDElement = markerElement.element("id");
							
							Element markerPathElement = markerElement.element("path");
							if(markerIDElement != null
									&& TextUtils.isEmpty(markerIDElement.getTextTrim()) == false
									&& markerPathElement != null 
									&& TextUtils.isEmpty(markerPathElement.getTextTrim()) == false) {
														
									Marker marker = new Marker();
									marker.setMarkerId(markerIDElement.getTextTrim());
									marker.setPath(mBookPath + markerPathElement.getTextTrim());
									mTempMarkers.add(marker);						
							}							
						}
					}
				}
			}
		}
	}

	/**
	 * 获取标记尺寸
	 */
	public Size getMarkerSize() {
		
		// Null until parse, or its empty-path branch, has computed a size; after that it holds the
		// last computed value.
		return mMarkerSize;
	}
	
	/**
	 * 解析Environment节点
	 */
	private void parseEnvironment(String bookPath, Environment environment) {
		
		// Only a root with exactly one environment element is read. Each child below is optional,
		// and a missing one leaves that environment field untouched.
		List<Element> environmentsElement = mRootElement.elements("environment");
		if(environmentsElement != null 
				&& environmentsElement.size() == 1) {
			
			Element environmentElement = environmentsElement.get(0);
			if(environmentElement != null) {
		
				//Template ID
				Element templateIDElement = environmentElement.element("template_id");
				if(templateIDElement != null) {
					
					environment.setTemplateID(templateIDElement.getTextTrim());
				}
				
				//Project Name
				Element projectNameElement = environmentElement.element("project_name");
				if(projectNameElement != null) {
					
					environment.setProjectName(projectNameElement.getTextTrim());
				}
				
				//Resolution
				Element resolutionElement = environmentElement.element("resolution");
				if(resolutionElement != null) {
					
					environment.setResolution(resolutionElement.getTextTrim());
				}
				
				//Splash Image
				Element splashImageElement = environmentElement.element("splash_image");
				// The splash image becomes a full path by prefixing the book path, the same way
				// resources are built; empty text is skipped.
				if(splashImageElement != null 
						&& TextUtils.isEmpty(splashImageElement.getTextTrim()) == false) {
					
					environment.setSplashImage(bookPath + splashImageElement.getTextTrim());
				}
				
				//Full Screen
				Element fullScreenElement = environmentElement.element("full_screen");
				if(fullScreenElement != null
						&& TextUtils.isEmpty(fullScreenElement.getTextTrim()) == false) {
					
					// Boolean.parseBoolean yields true only for the text true in any letter case;
					// any other non-empty text gives false.
					environment.setIsFullScreen(Boolean.parseBoolean(fullScreenElement.getTextTrim()));
				}
				
				//GUID
				Element guidElement = environmentElement.element("guid");
				if(guidElement != null
						&& TextUtils.isEmpty(guidElement.getTextTrim()) == false) {
					
					environment.setGUID(guidElement.getTextTrim());
				}
				
				//Track Mode Type
				Element trackModeElement = environmentElement.element("track_mode");
				// Track mode, like book mode below, is taken only when the trimmed text consists
				// of digits.
				if(trackModeElement != null
						&& TextUtils.isDigitsOnly(trackModeElement.getTextTrim()) == true) {
					
					environment.setTrackModeType(Integer.parseInt(trackModeElement.getTextTrim()));
				}

				//Book Mode Type
				Element bookModeElement = environmentElement.element("book_mode");
				if(bookModeElement != null
						&& TextUtils.isDigitsOnly(bookModeElement.getTextTrim()) == true) {
					
					environment.setBookModeType(Integer.parseInt(bookModeElement.getTextTrim()));
				}
				
				//Book Nick Name
				Element nickNameElement = environmentElement.element("nickname");
				if(nickNameElement != null) {
					
					environment.setNickName(nickNameElement.getTextTrim());
				}
				
				//Preview page
				Element previewPageElement = environmentElement.element("preview_page");
				// Only the marker id inside preview_page is read; its other children are ignored.
				if(previewPageElement != null) {
					
					//Preview page marker id
					Element markerIDElement = previewPageElement.element("marker_id");
					if(markerIDElement != null) {
					
						environment.setPreviewPageImageID(markerIDElement.getTextTrim());
					}
				}
			}
		}
	}

	/**
	 * 解析resources节点
	 */
	private void parseResources() {
		
		// resources
		List<Element> resourcesElements = mRootElement.selectNodes("resources");
		// Markers go to mMarkers, while models, videos, audios and images all share the mResources
		// map. Because images are read last, an image whose id matches a model replaces that
		// model's path.
		if(resourcesElements != null 
				&& resourcesElements.size() == 1) {

			Element resourcesElement = resourcesElements.get(0);
			if(resourcesElement != null) {							
			
				//markers
				parseMarker(resourcesElement);
				
				//models
				parseModel(resourcesElement);
				
				//videos
				parseVideo(resourcesElement);
				
				//audios
				parseAudio(resourcesElement);
				
				//images
				parseImage(resourcesElement);
			}
		}
	}
	
	/**
	 * 解析Markers节点
	 */
	private void parseMarker(Element resourcesElement) {
		
		if(resourcesElement != null) {
		
			// Same rules as for temp markers: a non-empty id and path are required, and the path
			// is prefixed with mBookPath.
			List<Element> markerElements = resourcesElement.selectNodes("markers/marker");
			if(markerElements != null && markerElements.size() > 0) {
				
				for(Element markerElement : markerElements) {
					
					// Duplicate marker ids are both added, and getMarkerByID then always finds the
					// earlier one.
					Element markerIDElement = markerElement.element("id");
					Element markerPathElement = markerElement.element("path");
					if(markerIDElement != null
							&& TextUtils.isEmpty(markerIDElement.getTextTrim()) == false
							&& markerPathElement != null 
							&& TextUtils.isEmpty(markerPathElement.getTextTrim()) == false) {
						
						Marker marker = new Marker();
						marker.setMarkerId(markerIDElement.getTextTrim());
						marker.setPath(mBookPath + markerPathElement.getTextTrim());
						mMarkers.add(marker);
					}
				}
			}
		}
	}

	/**
	 * 解析models节点
	 */
	private void parseModel(Element resourcesElement) {
			
		if(resourcesElement != null) {
			
			// Each of the four wrappers selects its own element kind and passes the list to
			// parseOtherResourceNode, which does the actual storing.
			List<Element> modelsElement = resourcesElement.selectNodes("models/model");
			if(modelsElement != null && modelsElement.size() > 0) {
				
				parseOtherResourceNode(modelsElement);
			}
		}
	}
		
	/**
	 * 解析videos节点
	 */
	private void parseVideo(Element resourcesElement) {
			
		if(resourcesElement != null) {
		
			List<Element> videosElement = resourcesElement.selectNodes("videos/video");
			if(videosElement != null && videosElement.size() > 0) {
				
				parseOtherResourceNode(videosElement);
			}
		}
	}
		
	/**
	 * 解析audios节点
	 */
	private void parseAudio(Element resourcesElement) {
			
		if(resourcesElement != null) {
		
			List<Element> audiosElement = resourcesElement.selectNodes("audios/audio");
			if(audiosElement != null && audiosElement.size() > 0) {
				
				parseOtherResourceNode(audiosElement);
			}
		}
	}
	
	/**
	 * 解析images节点
	 */
	private void parseImage(Element resourcesElement) {
			
		if(resourcesElement != null) {
		
			List<Element> imagesElement = resourcesElement.selectNodes("images/image");
			if(imagesElement != null && imagesElement.size() > 0) {
				
				parseOtherResourceNode(imagesElement);
			}
		}
	}
	
	/**
	 * 解析资源节点（Exclude Markers)
	 */
	private void parseOtherResourceNode(List<Element> resourceElement) {
		
		// An element needs a non-empty id and a non-empty path. Its value is mBookPath followed by
		// the path with no separator added, and a later element with the same id replaces the
		// earlier entry.
		if(resourceElement == null 
				|| resourceElement.size() == 0) {
		
			return;
		}
		
		Element idElement;
		Element pathElement;
		for(Element element : resourceElement) {
			
			idElement = element.element("id");
			pathElement = element.element("path");
			if(idElement != null
					&& TextUtils.isEmpty(idElement.getTextTrim()) == false
					&& pathElement != null 
					&& TextUtils.isEmpty(pathElement.getTextTrim()) == false) {
				
				mResources.put(idElement.getTextTrim(), 
						mBookPath + pathElement.getTextTrim());
			}
		}
	}
	
	/**
	 * 解析courses节点
	 */
	private void parseCourses() {
		
		// Exactly one courses element under the root is required; otherwise no courses or pages
		// are read.
		List<Element> coursesElements = mRootElement.elements("courses");
		if(coursesElements != null 
				&& coursesElements.size() == 1) {
			
			Element coursesElement = coursesElements.get(0);
			if(coursesElement != null) {
				
				parseCourse(coursesElement);
			}
		}
	}
	
	/**
	 * 解析course节点
	 */
	private void parseCourse(Element coursesElement) {
		
		if(coursesElement != null) {
		
			List<Element> courseElements = coursesElement.elements("course");
			if(courseElements != null && courseElements.size() > 0) {
			
				for(Element courseElement : courseElements) {
					
					if(courseElement != null) {
					
						//ID
						Element courseIDElement = courseElement.element("id");
						
						// A course without read_through adds neither an audio entry nor pages.
						Element readThroughElement = courseElement.element("read_through");
						if (readThroughElement != null) {
							
							//Audio ID
							Element audioIDElement = readThroughElement.element("audio_id");
							// The audio entry needs both ids non-empty; a repeated course id
							// replaces the earlier audio id. Pages are parsed regardless, with a
							// null course id when the id element is missing.
							if (courseIDElement != null
									&& TextUtils.isEmpty(courseIDElement.getTextTrim()) == false
									&& audioIDElement != null
									&& TextUtils.isEmpty(audioIDElement.getTextTrim()) == false) {
	
								mCourses.put(courseIDElement.getTextTrim(), audioIDElement.getTextTrim());
							}
							
							//Page
							parsePage(courseElement, courseIDElement != null ? courseIDElement.getTextTrim() : null);
						}
					}
				}
			}
		}
	}

	/**
	 * 解析page节点
	 */
	private void parsePage(Element courseElement, String courseID) {
		
		if(courseElement != null) {
		
			// Only page elements inside this course's own pages child are visited.
			List<Element> pagesElement = courseElement.selectNodes("pages/page");
			if(pagesElement != null && pagesElement.size() > 0) {
			
				for(Element pageElement : pagesElement) {
					
					if(pageElement != null) {
					
						Page page = new Page();
						if(page != null) {
							
							//ID
							Element pageIDElement = pageElement.element("id");
							// A page without a non-empty id is dropped: no index is recorded and
							// no marker gets it.
							if(pageIDElement != null 
									&& TextUtils.isEmpty(pageIDElement.getTextTrim()) == false) {
								
								page.setID(pageIDElement.getTextTrim()); 
								
								//Index
								Element pageIndexElement = pageElement.element("page_index");
								// The index is stored on the page and in mPageIndexs only when the
								// trimmed text consists of digits. The list holds one entry per
								// such page, including duplicates.
								if(pageIndexElement != null 
										&& TextUtils.isDigitsOnly(pageIndexElement.getTextTrim()) == true) {
									
									page.setPageIndex(Integer.parseInt(pageIndexElement.getTextTrim())); 								
									mPageIndexs.add(Integer.parseInt(pageIndexElement.getTextTrim()));
								}
								
								//Marker ID
								Element markerIDElement = pageElement.element("marker_id");
								if(markerIDElement != null) {
									
									page.setMarkerID(markerIDElement.getTextTrim()); 
								}
								
								//Course ID
								page.setCourseID(courseID);
								
								//Page
								if(mMarkers != null) {
									
									// This lookup finds a marker only because parseResources ran
									// earlier in parse. A page whose marker id is empty or unknown
									// stays unattached, and pages sharing a marker id each call
									// setPage on it in turn.
									Marker marker = getMarkerByID(page.getMarkerID());
									if(marker != null) {
										marker.setPage(page);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 获取Marker by ID
	 */
	private Marker getMarkerByID(String markerID) {
		
		// Returns the first marker with an equal id, or null for an empty id or no match.
		Marker marker = null;
		
		if(TextUtils.isEmpty(markerID) == false) {
			
			if(mMarkers != null && mMarkers.size() > 0) {
				
				for(Marker markerElement : mMarkers) {
					
					if(markerElement != null && markerID.equals(markerElement.getMarkerID())) {
						
						marker = markerElement;
						break;
					}
				}
			}
		}
		
		return marker;
	}
	
	/**
	 * 解析events节点
	 */
	private void parseEvents() {

		// Only a root with exactly one events element is read.
		List<Element> eventsElement = mRootElement.elements("events");
		if (eventsElement != null && eventsElement.size() == 1) {

			Element generalElement = eventsElement.get(0);
			if (generalElement != null) {

				parseEvent(generalElement);
			}
		}
	}

	/**
	 * 解析event节点
	 */
	private void parseEvent(Element generalElement) {

		if (generalElement != null) {

			List<Element> generalsEvent = generalElement.elements("event");
			if (generalsEvent != null && generalsEvent.size() > 0) {

				for (Element eventElement : generalsEvent) {

					// Events of an unknown type come back null and are skipped. An event with no
					// groups is never stored.
					BaseEvent baseEvent = createEvent(eventElement);
					if (baseEvent != null) {

						List<Element> groupsElement = eventElement.selectNodes("groups/group");
						if (groupsElement != null && groupsElement.size() > 0) {
							
							boolean isFirstGroup = true;
							for (Element groupElement : groupsElement) {
								
								if (groupElement != null) {
									
									// Passing true marks every action as not custom. parseGroup
									// may also remove tracked events already stored in mEvents.
									Group group = parseGroup(baseEvent, groupElement, true);
									if (group != null) {
										
										// The first group parsed sets the event's first group id;
										// every group is then stored under its own id.
										if(isFirstGroup == true) {
											
											baseEvent.setFirstGroupID(group.getGroupID());
											isFirstGroup = false;
										}
										
										baseEvent.pushGroup(group.getGroupID(), group);
									}
								}
							}

							//应用Group内的Event
							try {

								// The event is stored under the key made by setEventKeyID, so a
								// later event with the same key replaces the earlier one. Any
								// exception is logged at verbose level, and the event is then not
								// stored.
								mEvents.put(baseEvent.getEventKeyID(), baseEvent);
							} catch (Exception er) {

								Log.v("Iyike", "Exception error");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 创建事件
	 */
	private BaseEvent createEvent(Element eventElement) {

		BaseEvent baseEvent = null;

		if (eventElement != null) {

			// The trimmed event type text chooses the subclass: tracked, touch-button or
			// touch-model. Any other value yields null.
			Element eventTypeElement = eventElement.element("event_type");
			if (eventTypeElement != null
					&& TextUtils.isEmpty(eventTypeElement.getTextTrim()) == false) {

				String eventType = eventTypeElement.getTextTrim();
				if (eventType.equals("DE_EVENT_TRACKED")) {

					baseEvent = parseMarkerTrackedEvent(eventElement);
				} else if (eventType.equals("DE_EVENT_TOUCH_BUTTON")) {

					baseEvent = parseTouchButtonEvent(eventElement);
				} else if (eventType.equals("DE_EVENT_TOUCH_MODEL")) {

					baseEvent = parseTouchModelEvent(eventElement);
				}
			}
		}

		return baseEvent;
	}

	/**
	 * 解析Marker识别事件
	 */
	private BaseEvent parseMarkerTrackedEvent(Element eventElement) {

		if (eventElement == null) {

			return null;
		}

		TrackedEvent trackedEvent = new TrackedEvent();

		//Marker ID
		Element markerIDElement = eventElement.element("marker_id");
		// A tracked event carries the marker id that triggers it; a missing element leaves it
		// unset.
		if (markerIDElement != null) {
			trackedEvent.setMarkerID(markerIDElement.getTextTrim());
		}

		parseBaseEvent(trackedEvent, eventElement);

		return trackedEvent;
	}

	/**
	 * 解析Touch按钮事件
	 */
	private BaseEvent parseTouchButtonEvent(Element eventElement) {

		if (eventElement == null) {

			return null;
		}

		TouchButtonEvent buttonEvent = new TouchButtonEvent();
		
		//Action ID
		Element actionIDElement = eventElement.element("action_id");
		// A touch-button event refers to an action by its id.
		if (actionIDElement != null) {
			
			buttonEvent.setActionID(actionIDElement.getTextTrim());
		}

		parseBaseEvent(buttonEvent, eventElement);

		return buttonEvent;
	}

	/**
	 * 解析Touch模型事件
	 */
	private BaseEvent parseTouchModelEvent(Element eventElement) {

		if (eventElement == null) {

			return null;
		}

		TouchModelEvent modelEvent = new TouchModelEvent();

		//Action ID
		Element actionIDElement = eventElement.element("action_id");
		// A touch-model event refers to an action by id and also carries a collider name.
		if (actionIDElement != null) {
			
			modelEvent.setActionID(actionIDElement.getTextTrim());
		}

		//Collider Name
		Element colliderElement = eventElement.element("collider");
		if (colliderElement != null) {
			
			modelEvent.setColliderName(colliderElement.getTextTrim());
		}
		
		parseBaseEvent(modelEvent, eventElement);

		return modelEvent;
	}

	/**
	 * 解析基本事件信息
	 */
	private void parseBaseEvent(BaseEvent baseEvent, Element eventElement) {

		// id
		Element idElement = eventElement.element("id");
		// The subclass fields are already set when this runs, and setEventKeyID is called last,
		// after id and type.
		if (idElement != null) {
			baseEvent.setID(idElement.getTextTrim());
		}

		// event type
		Element eventTypeElement = eventElement.element("event_type");
		if(eventTypeElement != null) {
			baseEvent.setEventType(eventTypeElement.getTextTrim());
		}
		
		baseEvent.setEventKeyID();
	}

	/**
	 * 解析Group
	 */
	private Group parseGroup(BaseEvent baseEvent, Element groupElement, boolean isNeedSaveHotPoint) {

		// A group is always returned, even when it has no id and no actions.
		Group group = new Group();

		// id
		Element idElement = groupElement.element("id");
		if (idElement != null) {
			
			group.setGroupID(idElement.getTextTrim());
		}

		// Switch Type
		Element switchTypeElement = groupElement.element("switch_type");
		if(switchTypeElement != null
				&& TextUtils.isEmpty(switchTypeElement.getTextTrim()) == false) {
			
			// The switch type is parsed as an integer and the delay time as a float; empty text
			// leaves either unset.
			group.setSwitchType(Integer.parseInt(switchTypeElement.getTextTrim()));
		}
		
		// Delay Time
		Element delayTimeElement = groupElement.element("delay_time");
		if(delayTimeElement != null
				&& TextUtils.isEmpty(delayTimeElement.getTextTrim()) == false) {
			
			group.setDelayTime(Float.parseFloat(delayTimeElement.getTextTrim()));
		}
		
		// Next Group
		Element nextGroupElement = groupElement.element("next_group");
		if(nextGroupElement != null) {
			
			group.setNextGroup(nextGroupElement.getTextTrim());
		}

		// Actions go through parseAction in document order; null results are skipped.
		List<Element> actionsElement = groupElement.selectNodes("actions/action");
		if (actionsElement != null && actionsElement.size() > 0) {
			
			BaseAction baseAction;
			boolean isFirstAction = true;
			for (Element actionElement : actionsElement) {
				
				if (actionElement != null) {
					
					baseAction = parseAction(actionElement, isNeedSaveHotPoint);
					if(baseAction != null) {
					
						// A 3D model action is kept out of the group. Instead, the tracked event
						// for the model's marker is removed from the shared mEvents map, using a
						// key built from the tracked event type, a plus sign and the marker id.
						// Only events already stored, meaning earlier in the document, can be
						// removed, and this affects mEvents whichever entry point called
						// parseGroup.
						if(baseAction.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL) {

							if(mEvents != null && mEvents.size() > 0) {
								
								//模型行为不加入Group，并从全局事件集合里删掉该Marker的Tracked事件
								mEvents.remove(MXRConstant.EVENT_TYPE.DE_EVENT_TRACKED + "+" + ((Model3D)baseAction).getMarkerID());
							}
						}
						else {
					
							group.pushAction(baseAction);
							
							// isFirstAction is local to this call, so each group sets the event's
							// first action type from its own first kept action. With several
							// groups, the setter is called once per group.
							if (isFirstAction == true) {
								
								baseEvent.setFirstActionType(baseAction.getActionType());
								isFirstAction = false;
							}
						}
					}
				}
			}
		}

		return group;
	}

	/**
	 * 解析单个行为
	 */
	private BaseAction parseAction(Element actionElement, boolean isNeedSaveHotPoint) {

		BaseAction baseAction = null;

		// The trimmed action type text selects the parser; an empty or unrecognised type yields
		// null.
		Element actionTypeElement = actionElement.element("action_type");
		if (actionTypeElement != null
				&& TextUtils.isEmpty(actionTypeElement.getTextTrim()) == false) {
			
			String actionType = actionTypeElement.getTextTrim();
			if("DE_ACTION_AUDIO".equals(actionType)) {
				
				//Audio
				baseAction = parseAudioAction(actionElement);
			}
			else if("DE_ACTION_2D_IMAGE".equals(actionType)) {
				
				//2DImage
				baseAction = parseImage2DAction(actionElement);
			}
			else if("DE_ACTION_2D_VIDEO".equals(actionType)) {
				
				//2DVideo
				baseAction = parseVideo2DAction(actionElement);
			}
			else if("DE_ACTION_3D_BUTTON".equals(actionType)) {
				
				//3DButton
				baseAction = parseButton3DAction(actionElement);
			}
			else if("DE_ACTION_3D_MODEL".equals(actionType)) {
				
				//3DModel
				baseAction = parseModel3DAction(actionElement);
			}
			else if("DE_ACTION_WEBSITE".equals(actionType)) {
				
				//Website
				baseAction = parseWebsite(actionElement);
			}
		}
		
		if(baseAction != null) {
			
			// Actions parsed through parse, which passes true, are marked not custom; the loader
			// paths pass false and mark them custom.
			if(isNeedSaveHotPoint == true) {
				baseAction.setIsCustom(false);
			}
			else {
				baseAction.setIsCustom(true);
			}
		}
		
		return baseAction;
	}
	
	/**
	 * 解析Audio行为
	 */
	private BaseAction parseAudioAction(Element actionElement) {
		
		Audio audio = new Audio();
		
		// Base fields come first; without a non-empty id and type, no audio is returned.
		if(parseBaseAction(audio, actionElement) == true) {
			
			//parameters
			Element parametersElement = actionElement.element("parameters");
			if(parametersElement != null) {
					
				//Audio ID
				Element audioIDElement = parametersElement.element("audio_id");
				// The audio id is required: a missing parameters element or an empty audio_id
				// gives null. Volume, loop, duration and delay are all optional.
				if(audioIDElement != null
						&& TextUtils.isEmpty(audioIDElement.getTextTrim()) == false) {
					
					audio.setAudioID(audioIDElement.getTextTrim());
					
					//Volume
					Element volumeElement = parametersElement.element("volume");
					if(volumeElement != null
							&& TextUtils.isEmpty(volumeElement.getTextTrim()) == false) {
						
						audio.setVolume(Float.parseFloat(volumeElement.getTextTrim()));
					}
					
					//Is loop
					Element isLoopElement = parametersElement.element("loop");
					if(isLoopElement != null
							&& TextUtils.isEmpty(isLoopElement.getTextTrim()) == false) {
						
						audio.setIsLoop(Boolean.parseBoolean(isLoopElement.getTextTrim()));
					}
					
					//Duration Time
					Element durationTimeElement = parametersElement.element("long");
					// The duration is read from the element named long, parsed as a float.
					if(durationTimeElement != null
							&& TextUtils.isEmpty(durationTimeElement.getTextTrim()) == false) {
						
						audio.setDurationTime(Float.parseFloat(durationTimeElement.getTextTrim()));
					}
					
					//Delay Time
					Element delayTimeElement = parametersElement.element("delay_time");
					if(delayTimeElement != null
							&& TextUtils.isEmpty(delayTimeElement.getTextTrim()) == false) {
						
						audio.setDelayTime(Float.parseFloat(delayTimeElement.getTextTrim()));
					}
				}
				else {
					
					audio = null;
				}
			}
			else {
				
				audio = null;
			}
		}
		else {
			
			audio = null;
		}
		
		return audio;
	}
	
	/**
	 * 解析2DImage行为
	 */
	private BaseAction parseImage2DAction(Element actionElement) {
		
		Image2D image2D = new Image2D();
		
		if(parseBaseAction(image2D, actionElement) == true) {
			
			//parameters
			Element parametersElement = actionElement.element("parameters");
			if(parametersElement != null) {
				
				//Image ID
				Element imageIDElement = parametersElement.element("image_id");
				// The image id is required. Position and size are optional and read by child order
				// through the shared vector and size helpers.
				if(imageIDElement != null
						&& TextUtils.isEmpty(imageIDElement.getTextTrim()) == false) {
					
					image2D.setImageID(imageIDElement.getTextTrim());
					
					//Position
					Vector2D position = parseVector2DNode(parametersElement, "position");
					if(position != null) {
						
						image2D.setPosition(position);
					}
					
					//Size
					Size size = parseSizeNode(parametersElement);
					if(size != null) {
					
						image2D.setSize(size);
					}
					
					//Appear Type
					Element appearType = parametersElement.element("appear_type");
					if(appearType != null
							&& TextUtils.isEmpty(appearType.getTextTrim()) == false) {
						
						// The appear type is parsed as an integer when present.
						image2D.setAppearType(Integer.parseInt(appearType.getTextTrim()));
					}
				}
				else {
					
					image2D = null;
				}
			}
			else {

				image2D = null;
			}
		}
		else {
			image2D = null;
		}
		
		return image2D;
	}
	
	/**
	 * 解析2DVideo行为
	 */
	private BaseAction parseVideo2DAction(Element actionElement) {
		
		Video2D video2D = new Video2D();
		
		if(parseBaseAction(video2D, actionElement) == true) {
			
			//parameters
			Element parametersElement = actionElement.element("parameters");
			if(parametersElement != null) {
				
				//Video ID
				Element videoIDElement = parametersElement.element("video_id");
				// The video id is required. The video type is an integer, loop is a boolean, and
				// position and size are optional.
				if(videoIDElement != null
						&& TextUtils.isEmpty(videoIDElement.getTextTrim()) == false) {
					
					video2D.setVideoID(videoIDElement.getTextTrim());
					
					//Video Type
					Element videoTypeElement = parametersElement.element("video_type");
					if(videoTypeElement != null
							&& TextUtils.isEmpty(videoTypeElement.getTextTrim()) == false) {
						
						video2D.setVideoType(Integer.parseInt(videoTypeElement.getTextTrim()));
					}
					
					//Loop
					Element isLoopElement = parametersElement.element("loop");
					if(isLoopElement != null
							&& TextUtils.isEmpty(isLoopElement.getTextTrim()) == false) {
						
						video2D.setIsLoop(Boolean.parseBoolean(isLoopElement.getTextTrim()));
					}
					
					//Position
					Vector2D position = parseVector2DNode(parametersElement, "position");
					if(position != null) {
						
						video2D.setPosition(position);
					}
					
					//Size
					Size size = parseSizeNode(parametersElement);
					if(size != null) {
					
						video2D.setSize(size);
					}
					
					//Appear Type
					Element appearType = parametersElement.element("appear_type");
					if(appearType != null
							&& TextUtils.isEmpty(appearType.getTextTrim()) == false) {
						
						video2D.setAppearType(Integer.parseInt(appearType.getTextTrim()));
					}
				}
				else {
					
					video2D = null;
				}
			}
			else {
					
				video2D = null;
			}
		}
		else {
			
			video2D = null;
		}
		
		return video2D;
	}
	
	/**
	 * 解析3DButton行为
	 */
	private BaseAction parseButton3DAction(Element actionElement) {
		
		Button3D button = new Button3D();
		
		if(parseBaseAction(button, actionElement) == true) {

			//parameters
			Element parametersElement = actionElement.element("parameters");
			if(parametersElement != null) {
			
				//Image ID
				Element imageIDElement = parametersElement.element("image_id");
				// Unlike the other actions, a missing or empty image id does not reject the
				// button; it becomes an empty string before the isEgg check.
				if(imageIDElement != null
						&& TextUtils.isEmpty(imageIDElement.getTextTrim()) == false) {
					
					button.setImageID(imageIDElement.getTextTrim());
				}
				else {
					
					//没有IMAGE ID时置为空串
					button.setImageID("");
				}
				
				//如果是蛋就是过滤掉
				if(button.isEgg() == true) {
					
					// Any button for which isEgg returns true is discarded here, so parseAction
					// returns null and the group never sees it.
					button = null;
				}
				else {
					
					//Scale
					Vector3D scale = parseVector3DNode(parametersElement, "scale");
					// Scale, position and rotation are each applied only when their element has
					// exactly three children.
					if(scale != null) {
						
						button.setScale(scale);
					}
					
					//Position
					Vector3D position = parseVector3DNode(parametersElement, "position");
					if(position != null) {
						
						button.setPosition(position);
					}
					
					//Rotation
					Vector3D rotation = parseVector3DNode(parametersElement, "rotation");
					if(rotation != null) {
						
						button.setRotation(rotation);
					}
					
					//Mark ID
					Element markerIDElement = parametersElement.element("marker_id");
					if(markerIDElement != null) {
						
						button.setMarkerID(markerIDElement.getTextTrim());
					}
				}
			}
			else {

				button = null;
			}
		}
		else {

			button = null;
		}
		
		return button;
	}
	
	/**
	 * 解析3DModel行为
	 */
	private BaseAction parseModel3DAction(Element actionElement) {
		
		Model3D model3D = new Model3D();
		
		if(parseBaseAction(model3D, actionElement) == true) {

			//parameters
			Element parametersElement = actionElement.element("parameters");
			if(parametersElement != null) {
					
				//Model ID
				Element modelIDElement = parametersElement.element("model_id");
				if(modelIDElement != null
						&& TextUtils.isEmpty(modelIDElement.getTextTrim()) == false) {
					
					// The model id is required; without it the model is rejected and null is
					// returned.
					model3D.setModelID(modelIDElement.getTextTrim());
				
					//Scale
					Vector3D scale = parseVector3DNode(parametersElement, "scale");
					if(scale != null) {
						
						// Each scale component is multiplied by MXRConstant.MODEL_SCALE before it
						// is stored.
						scale.setX(scale.getX() * MXRConstant.MODEL_SCALE);
						scale.setY(scale.getY() * MXRConstant.MODEL_SCALE);
						scale.setZ(scale.getZ() * MXRConstant.MODEL_SCALE);
						model3D.setScale(scale);
					}
					
					//Position
					Vector3D position = parseVector3DNode(parametersElement, "position");
					if(position != null) {
						
						model3D.setPosition(position);
					}
					
					//Rotation
					Vector3D rotation = parseVector3DNode(parametersElement, "rotation");
					if(rotation != null) {
						
						//坐标系转换
						Vector3D tempRotation = new Vector3D(-rotation.getX(), -rotation.getZ(), -rotation.getY() + 90);
						model3D.setRotation(tempRotation);
					}
					
					//Animation
					Element animationElement = parametersElement.element("animation");
					if(animationElement != null) {
						
						model3D.setAnimation(animationElement.getTextTrim());
					}
					
					//is Loop
					Element isLoopElement = parametersElement.element("loop");
					if(isLoopElement != null
							&& TextUtils.isEmpty(isLoopElement.getTextTrim()) == false) {
						
						model3D.setIsLoop(Boolean.parseBoolean(isLoopElement.getTextTrim()));
					}
					
					//Mark ID
					Element markerIDElement = parametersElement.element("marker_id");
					// The marker id is set only when non-empty. parseGroup uses it to remove the
					// matching tracked event.
					if(markerIDElement != null
							&& TextUtils.isEmpty(markerIDElement.getTextTrim()) == false) {
						
						model3D.setMarkerID(markerIDElement.getTextTrim());
					}
				}
				else {
					
					model3D = null;
				}
			}
			else {
				
				model3D = null;
			}
		}
		else {
			
			model3D = null;
		}
		
		return model3D;
	}
	
	/**
	 * 解析Website行为
	 */
	private BaseAction parseWebsite(Element actionElement) {

		Website website = new Website();

		if (parseBaseAction(website, actionElement) == true) {
			
			//parameters
			Element parametersElement = actionElement.element("parameters");
			// A parameters element is required, but the link inside it is optional.
			if(parametersElement != null) {
				
				//Link
				Element linkElement = parametersElement.element("link");
				if(linkElement != null) {
					
					website.setLink(linkElement.getTextTrim());
				}
			}
			else {
				
				website = null;
			}
		} 
		else {
			website = null;
		}

		return website;
	}
	
	/**
	 * 解析Vector3D
	 */
	private Vector3D parseVector3DNode(Element parametersElement, String elementName) {
		
		Vector3D vector3D = null;
		
		// The element must have exactly three child elements, which are read by position, not by
		// name. For example, children with texts 1, 2 and 3 give x 1, y 2, z 3 whatever they are
		// called. An empty child leaves that component unset, and any other child count returns
		// null.
		Element vector3DElement = parametersElement.element(elementName);
		if(vector3DElement != null
				&& vector3DElement.elements().size() == 3) {
			
			vector3D = new Vector3D();
			
			Element xElement = (Element) vector3DElement.elements().get(0);
			if(xElement != null 
					&& TextUtils.isEmpty(xElement.getTextTrim()) == false) {
				
				vector3D.setX(Float.parseFloat(xElement.getTextTrim()));
			}
			
			Element yElement = (Element) vector3DElement.elements().get(1);
			if(yElement != null 
					&& TextUtils.isEmpty(yElement.getTextTrim()) == false) {
				
				vector3D.setY(Float.parseFloat(yElement.getTextTrim()));
			}
			
			Element zElement = (Element) vector3DElement.elements().get(2);
			if(zElement != null 
					&& TextUtils.isEmpty(zElement.getTextTrim()) == false) {
				
				vector3D.setZ(Float.parseFloat(zElement.getTextTrim()));
			}
		}
		
		return vector3D;
	}
	
	/**
	 * 解析Vector2D
	 */
	private Vector2D parseVector2DNode(Element parametersElement, String elementName) {
		
		Vector2D vector2D = null;
		
		// Same as the three-component version but with exactly two children, read as x then y.
		Element vector2DElement = parametersElement.element(elementName);
		if(vector2DElement != null
				&& vector2DElement.elements().size() == 2) {
			
			vector2D = new Vector2D();
			
			Element xElement = (Element) vector2DElement.elements().get(0);
			if(xElement != null 
					&& TextUtils.isEmpty(xElement.getTextTrim()) == false) {
				
				vector2D.setX(Float.parseFloat(xElement.getTextTrim()));
			}
			
			Element yElement = (Element) vector2DElement.elements().get(1);
			if(yElement != null 
					&& TextUtils.isEmpty(yElement.getTextTrim()) == false) {
				
				vector2D.setY(Float.parseFloat(yElement.getTextTrim()));
			}
		}
		
		return vector2D;
	}

	/**
	 * 解析Size
	 */
	private Size parseSizeNode(Element parametersElement) {
		
		Size size = null;
		
		// The size element needs exactly two children, read by position as integer width then
		// height; otherwise null is returned.
		Element sizeElement = parametersElement.element("size");
		if(sizeElement != null
				&& sizeElement.elements().size() == 2) {
			
			size = new Size();
			
			Element wElement = (Element) sizeElement.elements().get(0);
			if(wElement != null 
					&& TextUtils.isEmpty(wElement.getTextTrim()) == false) {
				
				size.setWidth(Integer.parseInt(wElement.getTextTrim()));
			}
			
			Element hElement = (Element) sizeElement.elements().get(1);
			if(hElement != null 
					&& TextUtils.isEmpty(hElement.getTextTrim()) == false) {
				
				size.setHeight(Integer.parseInt(hElement.getTextTrim()));
			}
		}
		
		return size;
	}
	
	/**
	 * 解析Action基本信息
	 */
	private boolean parseBaseAction(BaseAction baseAction, Element actionElement) {
		
		// Returns true only when both id and action_type are non-empty. The id is set even when
		// the type is missing, but callers then discard the action.
		boolean isSuccess = false;
		
		//ID
		Element actionIDElement = actionElement.element("id");
		if(actionIDElement != null 
				&& TextUtils.isEmpty(actionIDElement.getTextTrim()) == false) {
			
			baseAction.setID(actionIDElement.getTextTrim());
			
			//Action Type
			Element actionTypeElement = actionElement.element("action_type");
			if(actionTypeElement != null 
					&& TextUtils.isEmpty(actionTypeElement.getTextTrim()) == false) {
				
				baseAction.setActionType(actionTypeElement.getTextTrim());
			
				isSuccess = true;
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * 获取Environment
	 */
	public Environment getEnvironment() {

		// The getters return the live field objects, so a later parse or clearAll changes what a
		// caller already holds.
		return mEnvironment;
	}

	/**
	 * 获取Resources
	 */
	public HashMap<String, String> getResources() {

		return mResources;
	}

	/**
	 * 获取Events
	 */
	public HashMap<String, BaseEvent> getEvents() {

		return mEvents;
	}

	/**
	 * 获取Markers
	 */
	public ArrayList<Marker> getMarkers() {
		
		return mMarkers;
	}

	/**
	 * 获取TempMarkers
	 */
	public ArrayList<Marker> getTempMarkers() {
		
		return mTempMarkers;
	}

	/**
	 * 获取mTempPageIndexs
	 */
	public ArrayList<Integer> getTempPageIndexs() {
		
		return mTempPageIndexs;
	}

	/**
	 * 获取Courses
	 */
	public HashMap<String, String> getCourses() {

		return mCourses;
	}

	/**
	 * 获取Page indexs
	 */
	public ArrayList<Integer> getPageIndexs() {
		
		return mPageIndexs;
	}
	
	/**
	 * 清理所有数据
	 */
	public void clearAll() {

		// Collections are emptied in place and the environment is cleared. mMarkerSize, mBookPath
		// and mRootElement are left untouched.
		if(mEnvironment != null){
			mEnvironment.clear();
		}
		
		if (mResources != null) {
			mResources.clear();
		}
		
		if (mEvents != null) {
			mEvents.clear();
		}
		
		if(mMarkers != null) {
			mMarkers.clear();
		}
		
		if (mCourses != null) {
			mCourses.clear();
		}

		if(mPageIndexs != null) {
			mPageIndexs.clear();
		}

		if(mTempMarkers != null) {
			mTempMarkers.clear();
		}
		
		if (mTempCourses != null) {
			mTempCourses.clear();
		}

		if(mTempPageIndexs != null) {
			mTempPageIndexs.clear();
		}
	}
	
	/**
	 * Debug: Print
	 */
	public void printTemp() {

		// Debug dump of the temp markers and temp page indices at verbose level.
		Log.v("Iyike", "--------------mTempMarkers");
		if(mTempMarkers != null && mTempMarkers.size() > 0) {
			
			for(Marker marker : mTempMarkers) {
				
				if(marker != null) {
					
					Log.v("Iyike", marker.toString());
				}
			}
		}
		
		Log.v("Iyike", "--------------mTempPageIndexs");
		if(mTempPageIndexs != null && mTempPageIndexs.size() > 0) {
			
			for(Integer pageIndex : mTempPageIndexs) {
				
				Log.v("Iyike", "------:" + pageIndex);
			}
		}
		
		
	}

	/**
	 * Debug: Print
	 */
	public void print() {
		
		// Debug dump of every main field at verbose level; events print themselves through their
		// own print method.
		Log.v("Iyike", "--------------mEnvironment");
		if(mEnvironment != null) {
			
			mEnvironment.print();
		}
		
		Log.v("Iyike", "--------------mResources");
		if(mResources != null && mResources.size() > 0) {
			
			Iterator<Map.Entry<String, String>> iter = mResources.entrySet().iterator();
			if(iter != null) {

				while (iter.hasNext()) {

					Map.Entry<String, String> entry = iter.next();
					if(entry != null) {
					
						Log.v("Iyike", "key:" + entry.getKey() + "|value:" + entry.getValue());
					}
				}
			}
		}

		Log.v("Iyike", "--------------mEvents");
		if(mEvents != null && mEvents.size() > 0) {
			
			Iterator<Map.Entry<String, BaseEvent>> iter = mEvents.entrySet().iterator();
			if(iter != null) {

				while (iter.hasNext()) {

					Log.v("Iyike", "----------------------");
					Map.Entry<String, BaseEvent> entry = iter.next();
					if(entry != null) {
					
						Log.v("Iyike", "key:" + entry.getKey());
						if(entry.getValue() instanceof BaseEvent) {
							
							entry.getValue().print();
						}
					}
				}
			}
		}

		Log.v("Iyike", "--------------mMarkers");
		if(mMarkers != null && mMarkers.size() > 0) {
			
			for(Marker marker : mMarkers) {
				
				if(marker != null) {
					
					Log.v("Iyike", marker.toString());
				}
			}
		}
		
		Log.v("Iyike", "--------------mCourses");
		if(mCourses != null && mCourses.size() > 0) {
			
			Iterator<Map.Entry<String, String>> iter = mCourses.entrySet().iterator();
			if(iter != null) {

				while (iter.hasNext()) {

					Map.Entry<String, String> entry = iter.next();
					if(entry != null) {
					
						Log.v("Iyike", "key:" + entry.getKey() + "|value:" + entry.getValue());
					}
				}
			}
		}
		
		Log.v("Iyike", "--------------mPageIndexs");
		if(mPageIndexs != null && mPageIndexs.size() > 0) {
			
			for(Integer pageIndex : mPageIndexs) {
				
				Log.v("Iyike", "------:" + pageIndex);
			}
		}
		
	}
	
	/**
	 * 解析ikd文件的XML, 并解析器Environment
	 */
	public Environment parseEnvironmentForLoad(String bookPath, String filePath) {
		
		SAXReader saxReader = createSAXReader();
		Document document = null;
		try {
			// Reads only the environment, into a new object. It returns null when the file cannot
			// be read and replaces mRootElement, which the other parse helpers share.
			document = saxReader.read(new FileInputStream(filePath));
		}
		catch(DocumentException er) {
			
			Log.e("Iyike", "DocumentException error");
		}
		catch(Exception er) {
			
			Log.e("Iyike", "Exception error");
		}
		
		Environment environment = null;
		if(document != null) {
			
			// Root Element
			mRootElement = document.getRootElement();			
			
			environment = new Environment();
			
			// Environment
			parseEnvironment(bookPath, environment);
		}
		
		return environment;
	}
	
	/**
	 * 解析ikd文件的XML, 并解析器Resources
	 */
	public HashMap<String, String> parseResources(String bookPath, String filePath) {
		
		HashMap<String, String> resources = null;
		// Returns null when either argument is empty or the read fails, and an empty map when the
		// root lacks exactly one resources element. Markers are not included, and paths use the
		// given book path rather than mBookPath.
		if(TextUtils.isEmpty(bookPath) == false
				&& TextUtils.isEmpty(filePath) == false) {
			
			SAXReader saxReader = createSAXReader();
			Document document = null;
			try {
				document = saxReader.read(new FileInputStream(filePath));
			}
			catch(DocumentException er) {
				
				Log.e("Iyike", "DocumentException error");
			}
			catch(Exception er) {
				
				Log.e("Iyike", "Exception error");
			}
			
			if(document != null) {
				
				// Root Element
				mRootElement = document.getRootElement();		
				
				resources = new HashMap<String, String>();
				
				// resources
				List<Element> resourcesElements = mRootElement.selectNodes("resources");
				if(resourcesElements != null 
						&& resourcesElements.size() == 1) {
	
					Element resourcesElement = resourcesElements.get(0);
					if(resourcesElement != null) {							
					
						//Markers except parse it					
						//models						
						parseModel(resourcesElement, bookPath, resources);
						
						//videos
						parseVideo(resourcesElement, bookPath, resources);
						
						//audios
						parseAudio(resourcesElement, bookPath, resources);
						
						//images
						parseImage(resourcesElement, bookPath, resources);
					}
				}
			}
		}

		return resources;
	}
	
	/**
	 * 解析models节点
	 */
	private void parseModel(Element resourcesElement, String bookPath, HashMap<String, String> resources) {
			
		if(resourcesElement != null) {
			
			List<Element> modelsElement = resourcesElement.selectNodes("models/model");
			if(modelsElement != null && modelsElement.size() > 0) {
				
				// Same as the field version, but writes into the caller's map using the given book
				// path.
				parseOtherResourceNode(bookPath, modelsElement, resources);
			}
		}
	}
		
	/**
	 * 解析videos节点
	 */
	private void parseVideo(Element resourcesElement, String bookPath, HashMap<String, String> resources) {
			
		if(resourcesElement != null) {
			
			List<Element> videosElement = resourcesElement.selectNodes("videos/video");
			if(videosElement != null && videosElement.size() > 0) {
				
				parseOtherResourceNode(bookPath, videosElement, resources);
			}
		}
	}
		
	/**
	 * 解析audios节点
	 */
	private void parseAudio(Element resourcesElement, String bookPath, HashMap<String, String> resources) {
			
		if(resourcesElement != null) {
		
			List<Element> audiosElement = resourcesElement.selectNodes("audios/audio");
			if(audiosElement != null && audiosElement.size() > 0) {
				
				parseOtherResourceNode(bookPath, audiosElement, resources);
			}
		}
	}
	
	/**
	 * 解析images节点
	 */
	private void parseImage(Element resourcesElement, String bookPath, HashMap<String, String> resources) {
			
		if(resourcesElement != null) {
		
			List<Element> imagesElement = resourcesElement.selectNodes("images/image");
			if(imagesElement != null && imagesElement.size() > 0) {
				
				parseOtherResourceNode(bookPath, imagesElement, resources);
			}
		}
	}
	
	/**
	 * 解析资源节点（Exclude Markers)
	 */
	private void parseOtherResourceNode(String bookPath, List<Element> resourceElement, HashMap<String, String> resources) {
		
		// A non-empty id and path are required, and the value is the book path followed directly
		// by the path. Later duplicate ids replace earlier ones, and models, videos, audios and
		// images share this one map.
		if(resourceElement == null 
				|| resourceElement.size() == 0) {
		
			return;
		}
		
		Element idElement;
		Element pathElement;
		for(Element element : resourceElement) {
			
			idElement = element.element("id");
			pathElement = element.element("path");
			if(idElement != null
					&& TextUtils.isEmpty(idElement.getTextTrim()) == false
					&& pathElement != null 
					&& TextUtils.isEmpty(pathElement.getTextTrim()) == false) {
				
				resources.put(idElement.getTextTrim(), 
						bookPath + pathElement.getTextTrim());
			}
		}
	}
	
	/**
	 * 解析ikd文件的XML, 并解析器Events
	 */
	public HashMap<String, BaseEvent> parseEvents(String filePath, String markerID) {
		
		HashMap<String, BaseEvent> events = null;
		
		// Returns null when either argument is empty or the file cannot be read. Otherwise it
		// returns a new map holding only the events tied to the given marker.
		if(TextUtils.isEmpty(filePath) == false
				&& TextUtils.isEmpty(markerID) == false) {
			
			SAXReader saxReader = createSAXReader();
			Document document = null;
			try {
				document = saxReader.read(new FileInputStream(filePath));
			}
			catch(DocumentException er) {
				
				Log.e("Iyike", "DocumentException error");
			}
			catch(Exception er) {
				
				Log.e("Iyike", "Exception error");
			}
			
			if(document != null) {
			
				// Root Element
				mRootElement = document.getRootElement();
				
				events = new HashMap<String, BaseEvent>();
				
				// Events
				List<Element> eventsElement = mRootElement.elements("events");
				if(eventsElement != null 
						&& eventsElement.size() == 1) {
	
					Element generalElement = eventsElement.get(0);
					if(generalElement != null) {
						
						parseEvent(generalElement, events, markerID);
					}
				}
			}
		}

		return events;
	}
	
	/**
	 * 解析event节点
	 */
	private void parseEvent(
			Element generalElement, HashMap<String, BaseEvent> events, String markerID) {

		if (generalElement != null) {

			List<Element> generalsEvent = generalElement.elements("event");
			if (generalsEvent != null && generalsEvent.size() > 0) {
				
				// actionIDs collects the ids of actions kept in groups of tracked events for the
				// requested marker. A touch event is kept only when its action id is already in
				// the list. For example, with events tracked M1 holding actions a1 and a2, button
				// a2, tracked M2 and button a9, asking for M1 keeps tracked M1 and button a2.
				ArrayList<String> actionIDs = new ArrayList<String>();

				for (Element eventElement : generalsEvent) {

					BaseEvent baseEvent = createEvent(eventElement);
					if (baseEvent != null) {

						if (baseEvent.getEventType() == MXRConstant.EVENT_TYPE.DE_EVENT_TRACKED) {
							
							// Tracked events for any other marker are dropped, together with their
							// actions.
							if(((TrackedEvent)baseEvent).getMarkerID().equals(markerID)) {

								List<Element> groupsElement = eventElement.selectNodes("groups/group");
								if (groupsElement != null && groupsElement.size() > 0) {
									
									boolean isFirstGroup = true;
									for (Element groupElement : groupsElement) {
										
										if (groupElement != null) {
											
											Group group = parseGroup(baseEvent, groupElement, false);
											if (group != null) {
												
												if(isFirstGroup == true) {
													
													baseEvent.setFirstGroupID(group.getGroupID());
													isFirstGroup = false;
												}
												
												baseEvent.pushGroup(group.getGroupID(), group);
												
												// Only actions that parseGroup kept in the group
												// enter the list. 3D model actions are never placed
												// in a group, so their ids never appear here.
												ArrayList<BaseAction> actions = group.getActions();
												for(BaseAction action : actions) {
													
													if(action != null) {
														
														actionIDs.add(action.getID());
													}
												}
											}
										}
									}

									//应用Group内的Event
									try {

										events.put(baseEvent.getEventKeyID(), baseEvent);
									} catch (Exception er) {

										Log.v("Iyike", "Exception error");
									}
								}
							}
						}
						else {

							// Events are processed in document order, so a touch event that comes
							// before its tracked event finds the list empty or incomplete and is
							// skipped.
							if(actionIDs != null && actionIDs.size() > 0) {
								
								String actionID = null;
								switch(baseEvent.getEventType()) {
									// A tracked event never reaches this branch; it leaves
									// actionID null.
									case DE_EVENT_TRACKED:
										break;
									case DE_EVENT_TOUCH_BUTTON:
										actionID = ((TouchButtonEvent)baseEvent).getActionID();
										break;
									case DE_EVENT_TOUCH_MODEL:
										actionID = ((TouchModelEvent)baseEvent).getActionID();
										break;
									default:
										break;
								}
								
								// Only touch events whose action belongs to the requested marker's
								// tracked groups get their own groups parsed and stored.
								if(actionIDs.contains(actionID) == true) {
							
									List<Element> groupsElement = eventElement.selectNodes("groups/group");
									if (groupsElement != null && groupsElement.size() > 0) {
										
										boolean isFirstGroup = true;
										for (Element groupElement : groupsElement) {
											
											if (groupElement != null) {
												
												Group group = parseGroup(baseEvent, groupElement, false);
												if (group != null) {
													
													if(isFirstGroup == true) {
														
														baseEvent.setFirstGroupID(group.getGroupID());
														isFirstGroup = false;
													}
													
													baseEvent.pushGroup(group.getGroupID(), group);
												}
											}
										}
			
										//应用Group内的Event
										try {
			
											events.put(baseEvent.getEventKeyID(), baseEvent);
										} catch (Exception er) {
			
											Log.v("Iyike", "Exception error");
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 解析ikd文件的XML, 并解析器Events
	 */
	public HashMap<String, BaseEvent> parseEvents(String filePath) {
		
		HashMap<String, BaseEvent> events = null;
		
		// Returns null for an empty path or a failed read. Otherwise it returns a new map with
		// every event of a known type that has groups, without marker filtering.
		if(TextUtils.isEmpty(filePath) == false) {
			
			SAXReader saxReader = createSAXReader();
			Document document = null;
			try {
				document = saxReader.read(new FileInputStream(filePath));
			}
			catch(DocumentException er) {
				
				Log.e("Iyike", "DocumentException error");
			}
			catch(Exception er) {
				
				Log.e("Iyike", "Exception error");
			}
			
			if(document != null) {
			
				// Root Element
				mRootElement = document.getRootElement();
				
				events = new HashMap<String, BaseEvent>();
				
				// Events
				List<Element> eventsElement = mRootElement.elements("events");
				if(eventsElement != null 
						&& eventsElement.size() == 1) {
	
					Element generalElement = eventsElement.get(0);
					if(generalElement != null) {
						
						parseEvent(generalElement, events);
					}
				}
			}
		}

		return events;
	}
	
	/**
	 * 解析event节点
	 */
	private void parseEvent(Element generalElement, HashMap<String, BaseEvent> events) {

		if (generalElement != null) {

			List<Element> generalsEvent = generalElement.elements("event");
			if (generalsEvent != null && generalsEvent.size() > 0) {
				
				ArrayList<String> actionIDs = new ArrayList<String>();

				for (Element eventElement : generalsEvent) {

					BaseEvent baseEvent = createEvent(eventElement);
					if (baseEvent != null) {

						// Every event of a known type with at least one group is stored, and its
						// actions are marked custom because false is passed.
						List<Element> groupsElement = eventElement.selectNodes("groups/group");
						if (groupsElement != null && groupsElement.size() > 0) {
							
							boolean isFirstGroup = true;
							for (Element groupElement : groupsElement) {
								
								if (groupElement != null) {
									
									Group group = parseGroup(baseEvent, groupElement, false);
									if (group != null) {
										
										if(isFirstGroup == true) {
											
											baseEvent.setFirstGroupID(group.getGroupID());
											isFirstGroup = false;
										}
										
										baseEvent.pushGroup(group.getGroupID(), group);
										
										ArrayList<BaseAction> actions = group.getActions();
										for(BaseAction action : actions) {
											
											if(action != null) {
												
												actionIDs.add(action.getID());
											}
										}
									}
								}
							}

							//应用Group内的Event
							try {

								// A later event with the same key replaces the earlier one in the
								// caller's map; exceptions are logged and the event is not stored.
								events.put(baseEvent.getEventKeyID(), baseEvent);
							} catch (Exception er) {

								Log.v("Iyike", "Exception error");
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 解析单个Event节点
	 */
	public void parseSingleEvent(Element eventElement, HashMap<String, BaseEvent> events) {

		// Parses one event element into the caller's map, replacing any event with the same key.
		// Nothing is added for a null element, an unknown type or an event without groups.
		if (eventElement != null) {
			
			ArrayList<String> actionIDs = new ArrayList<String>();

			BaseEvent baseEvent = createEvent(eventElement);
			if (baseEvent != null) {

				List<Element> groupsElement = eventElement.selectNodes("groups/group");
				if (groupsElement != null && groupsElement.size() > 0) {
					
					boolean isFirstGroup = true;
					for (Element groupElement : groupsElement) {
						
						if (groupElement != null) {
							
							// As in the loaders, false marks actions custom, and parseGroup may
							// still remove tracked events from the shared mEvents map.
							Group group = parseGroup(baseEvent, groupElement, false);
							if (group != null) {
								
								if(isFirstGroup == true) {
									
									baseEvent.setFirstGroupID(group.getGroupID());
									isFirstGroup = false;
								}
								
								baseEvent.pushGroup(group.getGroupID(), group);
								
								ArrayList<BaseAction> actions = group.getActions();
								for(BaseAction action : actions) {
									
									if(action != null) {
										
										actionIDs.add(action.getID());
									}
								}
							}
						}
					}

					//应用Group内的Event
					try {

						events.put(baseEvent.getEventKeyID(), baseEvent);
					} catch (Exception er) {

						Log.v("Iyike", "Exception error");
					}
				}
			}
		}
	}
}
