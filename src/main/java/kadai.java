/*
 * A JavaFX memory-drawing game: the window shows a prompt word, the user paints freehand on a
 * 500x500 canvas, and the "end" button reveals a reference picture for that prompt. Menu, colour
 * and button handlers only change shared fields (clr, drawSize, alpha, odaiNum), and drawCanvas
 * reads them on each mouse drag. odaiNum indexes both odai and imgs, and imgs[0] is the
 * placeholder shown until the picture is revealed. The canvas can also be saved as a PNG under a
 * name typed into the text field.
 */
import java.io.File;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class kadai extends Application {
	
	private Canvas cv;
	/**
	 * Order matters: index i pairs with photo i.png in start, and each string becomes a button id
	 * that MyEventHandler maps to a Color.
	 */
	private String[] ids={"red", "blue", "yellow", "green",
			"black", "brown", "white"};
	private Color clr;
	private double mx, my;
	private String[] size={"太い","普通","細い"};
	private String[] size_ids={"thick","nomal","thin"};
	/**
	 * drawSize is the diameter in pixels of each painted dot, and alpha is the global alpha used
	 * when painting; the defaults match the "nomal" and "pen" menu choices.
	 */
	private double drawSize = 10;	private double  alpha=1.0;

	private Image[] imgs;
	private ImageView result ;
	
	/**
	 * Entry 0 is not a real prompt; its slot pairs with Que_0.png, the placeholder image, so
	 * odaiNum only cycles through 1..length-1.
	 */
	private String[] odai = {"null", 
			"馬","ねこ","ひまわり",
			"だるまおとし","醤油ラーメン","富士山",
			"モトクロス(オートバイスポーツ)", "ランボルギーニ(車)"};
	private int odaiNum=1;
	
	private String fileName;	TextField tf;
	Label[] lbs;

	public void start(Stage stage) throws Exception {
		
		// Loads one image per odai entry by index, Que_0.png through Que_8.png, so imgs[k] is the
		// answer picture for odai[k].
		imgs = new Image[odai.length];
		for(int i=0;i<imgs.length;i++) {
			imgs[i] = new Image("Que_"+i+".png");
		}
		
		result = new ImageView();
		result.setImage(imgs[0]);
		
		String[] ss={"線の太さ", "線のタイプ"};
		String[] ss1={"太い","普通","細い"};
		String[] ss2={"thick","nomal","thin"};
		String[] ss3={"ペン","水彩画"};
		String[] ss4={"pen","watercol"};
		
		tf = new TextField();
		tf.setPromptText("ファイル名を入力");
		
		MenuBar bar=new MenuBar();
				
		Menu[] menus=new Menu[ss.length];
		for(int i=0; i<menus.length; i++){
			menus[i]=new Menu(ss[i]);
		}
		
		// The ids set here are what MyEventHandler_menu compares against, not the visible labels.
		MenuItem[] items=new MenuItem[ss1.length];
		for(int i=0; i<items.length; i++){
			items[i]=new MenuItem(ss1[i]);
			items[i].setId(ss2[i]);
		}

		MenuItem[] items1=new MenuItem[ss3.length];
		for(int i=0; i<items1.length; i++){
			items1[i]=new MenuItem(ss3[i]);
			items1[i].setId(ss4[i]);
		}
		
		ObservableList<Menu> menus1=bar.getMenus();
		for(int i=0; i<menus.length; i++){
			menus1.add(menus[i]);
		}

		ObservableList<MenuItem> items2=menus[0].getItems();
		for(int i=0; i<items.length; i++){
			items2.add(items[i]);
		}

		ObservableList<MenuItem> items3=menus[1].getItems();
		for(int i=0; i<items1.length; i++){
			items3.add(items1[i]);
		}


		MyEventHandler_menu handler_menu=new MyEventHandler_menu();
		
		// The handler is attached to the Menus, yet it receives the items' action events because
		// they pass through the parent menu; the event target is still the clicked MenuItem.
		for(int i=0; i<menus.length; i++){
			menus[i].addEventHandler(ActionEvent.ANY, handler_menu);
		}
		
		// One button per colour in ids, shown with photo0..photo6.
		RadioButton[] buttons=new RadioButton[ids.length];
		for(int i=0;i<buttons.length;i++) {
			buttons[i] = new RadioButton();
			buttons[i].setGraphic(new ImageView("photo"+i+".png"));
			buttons[i].setId(ids[i]);
		}
		// The handler runs only on clicks, so the initial selection and clr are set together here
		// to keep them consistent.
		buttons[0].setSelected(true);
		clr = Color.RED;
		
		// A shared ToggleGroup lets only one colour button be selected at a time.
		ToggleGroup group = new ToggleGroup();
		for(RadioButton button : buttons) {
			button.setToggleGroup(group);
		}
		
		MyEventHandler handler = new MyEventHandler();
		for(RadioButton button : buttons) {
			button.addEventHandler(ActionEvent.ANY,
					          handler);
		}
		
		
		Button button0=new Button("クリア");
		button0.setId("clear");
		Button button1=new Button("保存");
		button1.setId("save");
		Button button2=new Button("完成！");
		button2.setId("end");
		Button button3=new Button("次");
		button3.setId("next");		
		
		
		// lbs[1] holds the current prompt and lbs[4] is the status line; MyEventHandler2 rewrites
		// both.
		lbs = new Label[6];
		lbs[0]=new Label("お題:");
		lbs[1]=new Label(odai[odaiNum]);
		lbs[2]=new Label("絵を残す：");
		lbs[3]=new Label(".png ");
		lbs[4]=new Label("　　　　・・・・・　　　　");
		lbs[5]=new Label("記憶を頼りにお題を描いてみよう！");
		
		MyEventHandler2 handler1 = new MyEventHandler2();
		
		// All four buttons share one handler, which branches on the button id.
		button2.addEventHandler(ActionEvent.ANY,  
				          handler1);
		button0.addEventHandler(ActionEvent.ANY,  
		          handler1);
		button3.addEventHandler(ActionEvent.ANY,  
		          handler1);
		button1.addEventHandler(ActionEvent.ANY,  
		          handler1);
					
		HBox hBox00 =new HBox();
		ObservableList<Node> children00   = 
						hBox00.getChildren();
		children00.add(lbs[5]);
		children00.add(lbs[2]);
		children00.add(tf);
		children00.add(lbs[3]);
		children00.add(button1);
	
		hBox00.setPadding(new Insets(10D));
		hBox00.setSpacing(10D);
		
		cv = new Canvas(500,500);
		GraphicsContext gc = cv.getGraphicsContext2D();
		// Starting from white means saved snapshots have a white background and match what
		// clearCanvas produces.
		gc.setFill(Color.WHITE);
		gc.fillRect(0,0,cv.getWidth(),cv.getHeight());
		
		MyEventHandler3 handler2 = 
				       new MyEventHandler3();
		cv.addEventHandler(MouseEvent.ANY, handler2);
		
		//右側レイアウト
		VBox vBox1 = new VBox();
		ObservableList<Node> children3   = 
						vBox1.getChildren();
		children3.addAll(buttons);
		
		vBox1.setPadding(new Insets(10D));
		vBox1.setSpacing(10D);
		
		HBox hBox1 =new HBox();
		ObservableList<Node> children2   = 
						hBox1.getChildren();
		children2.add(cv);
		children2.add(vBox1);
		
		hBox1.setPadding(new Insets(0D));
		hBox1.setSpacing(0D);
		
		HBox hBox0=new HBox();
		ObservableList<Node> children=
		            hBox0.getChildren();
		children.add(button0);
		children.add(button2);
		children.add(button3);	children.add(lbs[0]);
		children.add(lbs[1]);	children.add(lbs[4]);
		
		hBox0.setPadding(new Insets(10D));
		hBox0.setSpacing(10D);
		
		VBox vBox = new VBox();
		ObservableList<Node> children1 = 
						vBox.getChildren();
		children1.add(hBox00);
		children1.add(bar);
		children1.add(hBox1);
		children1.add(hBox0);
		children1.add(result);
		
		vBox.setBackground(null);
		
		Scene scene = new Scene(vBox);
		scene.setFill(Color.ORANGE);
		stage.setScene(scene);
		stage.setTitle("イラスト脳トレ");
		stage.show();
	}
	
	/**
	 * Fills a circle centred on (mx, my); e.g. drawSize 10 at (100,100) fills the 10x10 box
	 * starting at (95,95). Successive dots are not joined, so each drag event leaves one circle.
	 */
	private void drawCanvas(){
		GraphicsContext gc = 
				 cv.getGraphicsContext2D();
		// Alpha is set on every call, so a 0.1 "watercolour" setting makes overlapping dots build
		// up colour gradually.
		gc.setGlobalAlpha(alpha);
		gc.setFill(clr);
		gc.fillOval(mx-drawSize/2, my-drawSize/2, drawSize, drawSize);
	}
	
	private void clearCanvas(){
		GraphicsContext gc = cv.getGraphicsContext2D();
		// Alpha must be reset to 1, otherwise a 0.1 alpha left by watercolour mode would only tint
		// the canvas instead of wiping it.
		gc.setGlobalAlpha(1);
		gc.setFill(Color.WHITE);
		gc.fillRect(0,0,cv.getWidth(),cv.getHeight());
	}	

	private class MyEventHandler_menu 
	implements EventHandler<ActionEvent>{
		/**
		 * Each id changes only one setting, so thickness and pen type are chosen independently and
		 * keep their last values.
		 */
		public void handle(ActionEvent evt){
		      MenuItem menuItem = 
		    		  (MenuItem)evt.getTarget();
		      String id = menuItem.getId();
		      
		      if(id != null){
			      if (id.equals("thick")){
			    	  drawSize = 50;
			      }	  
			      if (id.equals("nomal")){
			    	  drawSize = 10;
			      }	  
			      if (id.equals("thin")){
			    	  drawSize = 5;
			      }
			      
			      if (id.equals("pen")){
			    	  alpha = 1.0;
			      }
			      if (id.equals("watercol")){
			    	  alpha = 0.1;
			      }
			    }
		}
	}
	
	private class MyEventHandler 
          implements EventHandler<ActionEvent>{
		
		/**
		 * Maps the clicked button's id to its colour; an id matching none of the names leaves clr
		 * unchanged.
		 */
		public void handle(ActionEvent evt){
			RadioButton button = 
				(RadioButton)evt.getTarget();
			String id = button.getId();
			
			if (id.equals("red")){
				clr = Color.RED;   	  
			}
			if (id.equals("blue")){
				clr = Color.BLUE;  	  
			}
			if (id.equals("yellow")){
				clr = Color.YELLOW;  	  
			}
			if (id.equals("green")){
				clr = Color.GREEN;  	  
			}
			if(id.equals("black")){
		    	  clr = Color.BLACK;
		      }
		      if(id.equals("brown")){
		    	  clr = Color.BROWN;
		      }
		      if(id.equals("white")){
		    	  clr = Color.WHITE;
		      }
		}
	}
	
	private class MyEventHandler2 
       implements EventHandler<ActionEvent>{
		
		public void handle(ActionEvent evt){
			Button button = 
		    	 (Button)evt.getTarget();
			String id = button.getId();
			// Reveals the answer image for the prompt currently shown.
			if (id.equals("end")){
				lbs[4].setText("　　上手くかけたかな？　　");
				result.setImage(imgs[odaiNum]);
			}
			if (id.equals("next")){
				lbs[4].setText("　　　　・・・・・　　　　");
				clearCanvas();
				odaiNum++;
				
				// Wraps past the last prompt back to 1; with 9 entries, going from 8 to 9 exceeds
				// 8, so odaiNum becomes 1 and the placeholder slot 0 is skipped.
				if(odaiNum > odai.length-1)	odaiNum = 1;
				lbs[1].setText( odai[odaiNum] );
				
				// Hides the previous answer by showing the placeholder again.
				result.setImage(imgs[0]);
			}	
			if (id.equals("clear")){
				clearCanvas();
			}
			if (id.equals("save")){
				// The image is sized to the canvas so the snapshot captures the whole drawing at
				// 1:1.
				WritableImage image = new WritableImage(
						(int)cv.getWidth(),(int)cv.getHeight());
				cv.snapshot(null, image);
				
				fileName = tf.getText();
				
				// ".png" is always appended, and a relative name resolves against the working
				// directory; e.g. typing cat writes cat.png, while an empty field writes
				// CanvasImage.png.
				File file = 
					(fileName!=null && !fileName.isEmpty())?new File(fileName+".png"):new File("CanvasImage.png");
				try{
					// A failure to write the file is shown to the user in an error dialog.
					ImageIO.write(SwingFXUtils.fromFXImage(
							image, null), "png", file);
				}catch(Exception e){
					new Alert(Alert.AlertType.ERROR, "保存できませんでした：" + file.getPath()).showAndWait();
				}
			}
		}
	}
	

	private class MyEventHandler3 
	        implements EventHandler<MouseEvent>{
		public void handle(MouseEvent evt){
			EventType<?> eType = evt.getEventType();
			
			// Plain presses and moves are ignored, so a single click without dragging paints
			// nothing.
			if(eType==MouseEvent.MOUSE_DRAGGED){
				mx = evt.getX();
				my = evt.getY();
				
				drawCanvas();
			}					
		}
	}
	
	/**
	 * launch creates the application instance and calls start on the JavaFX application thread.
	 */
	public static void main(String[] args) {
		launch(args);
	}
}
