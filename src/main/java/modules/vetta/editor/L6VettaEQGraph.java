package modules.vetta.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

/**
 * The actual class for the equalizer curve display
 */
public class L6VettaEQGraph extends JComponent implements MouseListener, MouseMotionListener
{
    //-----------------------------------------------------------------------
    private float SAMPLE_RATE=39062.5f;
    
    private Curve[] m_curves=null;
    private boolean m_draw_antialiased=true;
    
    private float m_upper_dB=10; //top of the eq
    private float m_lower_dB=-10;
    private float m_lower_freq=15; //start of eq
    private float m_upper_freq=22000; //end of eq
    /**
     * The grid limits only clip which grid lines are drawn. The lines themselves are still
     * positioned using the display range.
     */
    private float m_upper_grid_dB=m_upper_dB;
    private float m_lower_grid_dB=m_lower_dB;
    private float m_upper_grid_freq=m_upper_freq;
    private float m_lower_grid_freq=m_lower_freq;

    private int m_selected_band=-1; //the index of the selected band, or -1 if no band is selected
    private int m_selected_curve=-1;
    
    private EQCurveDisplayHandler m_handler;

    private boolean m_dragging_band=false;

    private boolean m_grid_visible=false;

    private Color m_zero_db_line_color=Color.black;
    private Color m_grid_color=null;

    /**
     * This class represents a single equilizer band
     */
    public class EQBand
    {
        public static final int PEAKING=1;
        public static final int HIGH_SHELVING=2;
        public static final int LOW_SHELVING=3;
        
        //Band parameters
        private int m_type=PEAKING;
        private float m_freq=1000;
        private float m_Q=1;
        private float m_gain=0;

        private String m_name="";
        
        //filter parameters
        private double m_b0;
        private double m_b1;
        private double m_b2;
        private double m_a1;
        private double m_a2;
        
        //Calculates the filter co-efficients
        public EQBand(int type,float freq,float Q,float gain)
        {
            Set(type,freq,Q,gain);
        }
        
        //Sets band parameters, and re-calculates filter co-efficients
        public void Set(int type,float freq,float Q,float gain)
        {
            m_type=type;
            m_freq=freq;
            m_Q=Q;
            m_gain=gain;
            
            // Omega is half the normalized angular frequency, pi*f/fs, as used in the bilinear
            // transform tan(omega). A band at fs/2 or above gives tan near or past pi/2 and
            // produces huge or negative coefficients.
            double omega=Math.PI*m_freq/SAMPLE_RATE;
            double a0=1.0;
            double a1=0;
            double a2=0;
            double b0=1.0;
            double b1=0;
            double b2=0;
            double t;
            
            double k=Math.tan(omega);
            // Gain is converted from dB to linear amplitude, so +6 dB gives about 2.0 and -6 dB
            // gives about 0.5.
            double V=Math.pow(10,m_gain/20.0f);
            
            switch(m_type)
            {
                case PEAKING:
                    t=k*k;
                    // Q is folded into the gain term here, and a Q of 0 divides by zero. The
                    // numerator and denominator differ only in where sqrt_gain appears, so at 0 dB
                    // the band is flat (V=1 gives b == a).
                    double sqrt_gain=Math.sqrt(V/m_Q);
                    
                    a0=(t+k/sqrt_gain/m_Q+1);
                    b2=(t-k*sqrt_gain+1);
                    a2=(k/sqrt_gain/m_Q-1-t);
                    b1=2*(t-1);
                    a1=-b1;
                    b0=(t+k*sqrt_gain+1);
                    break;
                case HIGH_SHELVING:
                    // The cut or boost is made by shifting one of the two corner frequencies by a
                    // factor of V. The shifted fraction is clamped below 0.5 (Nyquist) so that tan
                    // stays finite.
                    if(V>=1.0f)
                    {
                        double freq_fraction=(V*m_freq)/SAMPLE_RATE;
                        if(freq_fraction>0.499)
                            freq_fraction=0.499;
                            
                        // This uses cotangent rather than tan: both k and t are 1/tan of their
                        // corner frequency.
                        k=1.0f/Math.tan(Math.PI*freq_fraction);
                        t=1.0f/Math.tan(Math.PI*m_freq/SAMPLE_RATE);
                    }
                    else
                    {
                        k=1.0f/Math.tan(Math.PI*m_freq/SAMPLE_RATE);
                        double freq_fraction=m_freq/SAMPLE_RATE/V;
                        if(freq_fraction>0.499)
                            freq_fraction=0.499;
                            
                        t=1.0f/Math.tan(Math.PI*freq_fraction);
                    }
                    
                    a0=1+k;
                    b2=a2=0;
                    b1=1-t;
                    a1=k-1;
                    b0=1+t;
                    break;
                case LOW_SHELVING:
                    // The low shelf places V's shift on the opposite corner from the high shelf
                    // and scales the numerator by V. This corner is not clamped, so a large V*freq
                    // can exceed Nyquist.
                    if(V<=1.0f)
                    {
                        k=1.0f/Math.tan(Math.PI*m_freq/SAMPLE_RATE);
                        t=1.0f/Math.tan(Math.PI*V*m_freq/SAMPLE_RATE);
                    }
                    else
                    {
                        t=1.0f/Math.tan(Math.PI*m_freq/SAMPLE_RATE);
                        k=1.0f/Math.tan(Math.PI*m_freq/V/SAMPLE_RATE);
                    }
                    
                    a0=1+k;
                    b2=a2=0;
                    b1=V*(1-t);
                    a1=k-1;
                    b0=V*(1+t);
                    break;
            }
            
            // The coefficients are normalized so that a0 is 1, which is the form MagResponse
            // assumes.
            m_b0=b0/a0;
            m_b1=b1/a0;
            m_b2=b2/a0;
            m_a1=a1/a0;
            m_a2=a2/a0;
        }
        
        //calculates the magnitude response from the filter parameters at a given frequency
        float MagResponse(float freq)
        {
            //frequency to radians
            double f=freq/(SAMPLE_RATE/2.0f);
            double omega=f*Math.PI;
            
            // This evaluates |H(e^jw)| for the biquad, with the denominator written as 1 - a1 z^-1
            // - a2 z^-2. That is why Set stores a1 and a2 with their signs already flipped.
            double val=
                Math.sqrt(
                     Math.pow(m_b0+(m_b1*Math.cos(omega))+(m_b2*Math.cos(2.0*omega)),2)
                    +Math.pow((m_b1*Math.sin(omega))+(m_b2*Math.sin(2.0*omega)),2))
                /
                (Math.sqrt(
                    Math.pow(1.0-(m_a1*Math.cos(omega))-(m_a2*Math.cos(2.0*omega)),2)
                    +Math.pow((-m_a1*Math.sin(omega))-(m_a2*Math.sin(2.0*omega)),2)));
             
            return (float)val;
        }
    }

    /**
     * An equalizer curve, consisting of:
     *  - a collection of EQ bands and to where their handle is drawn
     *  - the pixel data making up the curve
     *  - the colors used for drawing the bands
     */
    public class Curve
    {
        private EQBand[] m_bands=null;
        private Point[] m_band_points=null;
        private float[] m_curve=null;
        private Color m_curve_color=Color.red;
        private Color m_band_handle_color=Color.black;
        private Color m_band_pull_color=null;
        private Color m_selected_band_handle_color=Color.black;
        
        public Curve(int num_bands,int pixel_width)
        {
            m_curve=new float[pixel_width];
            m_bands=new EQBand[num_bands];
            m_band_points=new Point[num_bands];
            
            //Initialize the band data to defaults
            for(int i=0;i<num_bands;i++)
            {
                m_band_points[i]=new Point(0,0);
                m_bands[i]=new EQBand(EQBand.PEAKING,1000,1,0);
            }
        }
        
        /**
         * Combines the effect of all the EQBands on the curve, and
         * puts the result into m_curve[].
         */
        public void CalculateResponse()
        {
            // This locks the curve array so that painting never sees a half-recomputed curve.
            synchronized(this)
            {   
                int num_points=m_curve.length;
                int num_bands=m_bands.length;

                //frequency step (linear step for each point)
                double freq_step=1.0f/(num_points-1);

                double start_freq=Math.log(m_lower_freq);
                double end_freq=Math.log(m_upper_freq);

                //initialize to the initial response (1)
                for(int i=0;i<num_points;i++)
                    m_curve[i]=1.0f;
                
                //combine the effect of each band
                for(int i=0;i<num_points;i++)
                {
                    //Calculate the frequency along a logpsace
                    float freq=(float)Math.exp(freq_step*(double)i*(end_freq-start_freq)+start_freq);

                    for(int j=0;j<num_bands;j++)
                        m_curve[i]=m_curve[i]*m_bands[j].MagResponse(freq);
                }
                
                //convert to log-space (dB)
                for(int i=0;i<num_points;i++)
                    m_curve[i]=(float)(20.0*Log10(m_curve[i]));
            }
        }
        
        public void SetCurveColor(Color color)
        {
            m_curve_color=color;
            repaint();
        }
        
        public void SetBandHandleColor(Color color)
        {
            m_band_handle_color=color;
            repaint();
        }
        
        public void SetSelectedBandHandleColor(Color color)
        {
            m_selected_band_handle_color=color;
            repaint();
        }
        
        /**
         * The color of the line drawn from the band handle to the curve
         * Set to NULL to disable.  (it is turned off initially)
         */
        public void SetBandPullColor(Color color)
        {
            m_band_pull_color=color;
            repaint();
        }
        
        public void SetBand(int index,String name,int type,float freq,float Q,float gain)
        {
            // An out-of-range index is ignored silently.
            if(index<0 || index>=m_bands.length)
                return;
                
            EQBand band=m_bands[index];
            band.Set(type,freq,Q,gain);
            band.m_name=name;
        }
        
        public void paint(Graphics2D g2,int width,int height)
        {
            synchronized(this)
            {
                int num_points=m_curve.length;

                //pixels per dB
                float y_scale=(float)height/(m_upper_dB-m_lower_dB);
                //pixels per curve point
                float x_scale=(float)width/((float)num_points-1.0f);

                int prev_x=0, prev_y=0;
                int new_x, new_y;
                float value;
                
                //Antialias the drawing, if requested
                if(m_draw_antialiased)
                {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
                }
                
                //Draw the lines from the bands to the curve
                if(m_band_pull_color!=null)
                    g2.setColor(m_band_pull_color);
                for(int i=0;i<m_bands.length;i++)
                {
                    EQBand band=m_bands[i];
                    // The handle positions are cached here during paint. mousePressed hit-tests
                    // against these cached points, so they are stale until the first paint after a
                    // change.
                    new_x=Freq_to_X(band.m_freq);
                    new_y=dB_to_Y(band.m_gain);
                    
                    m_band_points[i].setLocation(new_x,new_y);
                    
                    if(m_band_pull_color!=null)
                    {
                        // The handle's pixel x is mapped back to a fractional curve index, so the
                        // pull line ends on the interpolated curve value.
                        float curve_index=(float)new_x/(float)width*(float)(num_points-1);
                        g2.drawLine(new_x,new_y,new_x,dB_to_Y(Interpolate(curve_index,m_curve)));
                    }
                }
                    
                //Plot the curve
                g2.setColor(m_curve_color);
                new_x=0;
                new_y=0;
                for(int i=0;i<num_points;i++)
                {
                    value=m_curve[i];
                    //new pos
                    prev_x=new_x;
                    prev_y=new_y;
                    new_x=(int)(x_scale*i);
                    new_y=(int)(height-(value-m_lower_dB)*y_scale);

                    //plot
                    if(i>0)
                        g2.drawLine(prev_x,prev_y,new_x,new_y);
                }

                //Plot the handles for the bands
                for(int i=0;i<m_bands.length;i++)
                {
                    EQBand band=m_bands[i];
                    int x=m_band_points[i].x;
                    int y=m_band_points[i].y;
                    boolean is_selected_band=false;
                    
                    // The selection is compared by identity with this curve, because
                    // m_selected_curve is an index into the outer array.
                    if(m_selected_curve!=-1 && m_curves[m_selected_curve]==this && m_selected_band==i)
                        is_selected_band=true;
                    
                    //set colours and fill/draw based on if it is selected or not
                    g2.setColor(is_selected_band?m_selected_band_handle_color:m_band_handle_color);
                    if(is_selected_band)
                        g2.fillOval(x-3,y-3,7,7);
                    else
                        g2.drawOval(x-2,y-2,5,5);
                        
                    if(band.m_name!=null)
                        g2.drawString(band.m_name,x-1,y-3);
                }
            }
        }
    }
    
    public L6VettaEQGraph(EQCurveDisplayHandler handler,int num_curves)
    {
        m_handler=handler;
        m_curves=new Curve[num_curves];
    
        setOpaque(false);
        
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    public void SetupCurve(int index,int num_equalizer_bands,int pixel_width)
    {
        if(index<0 || index>=m_curves.length)
            return;
            
        m_curves[index]=new Curve(num_equalizer_bands,pixel_width);
    }
    
    public Curve GetCurve(int index)
    {
        if(index<0 || index>=m_curves.length)
            return null;
        
        return m_curves[index];
    }
    
    public void CalculateResponse()
    {
        for(int c=0;c<m_curves.length;c++)
        {
            if(m_curves[c]!=null)
                m_curves[c].CalculateResponse();
        }
    }
    
    private static double LOG10=2.30258509299;
    private static double Log10(double x)
    {
        // This is ln(10), so Log10 works out to log base 10 of x.
        return Math.log(x)/LOG10;
    }

    public void SetGridColor(Color color)
    {
        m_grid_color=color;
        repaint();
    }
    
    public void SetZeroDBLineColor(Color color)
    {
        m_zero_db_line_color=color;
        repaint();
    }

    
    public void SelectBand(int curve_index,int band_index)
    {
        //reset invalid curves
        if(curve_index<0 || curve_index>=m_curves.length)
        {
            band_index=-1;
            curve_index=-1;
        }
        
        m_selected_curve=curve_index;
        
        //reset invalid band
        if(m_selected_curve==-1 || band_index<0 ||
            band_index>=m_curves[m_selected_curve].m_bands.length)
            band_index=-1;
            
        m_selected_band=band_index;
        repaint();
    }
    
    public void SetRange(float lower_freq, float upper_freq, float lower_dB, float upper_dB)
    {
        m_lower_freq=lower_freq;
        m_upper_freq=upper_freq;
        m_lower_dB=lower_dB;
        m_upper_dB=upper_dB;
    }
    
    public void SetGridRange(float lower_freq, float upper_freq, float lower_dB, float upper_dB)
    {
        m_lower_grid_freq=lower_freq;
        m_upper_grid_freq=upper_freq;
        m_lower_grid_dB=lower_dB;
        m_upper_grid_dB=upper_dB;
    }
    
    public void SetGridVisible(boolean visible)
    {
        m_grid_visible=visible;
        repaint();
    }
    
    
    public void paint(Graphics _g)
    {
        Graphics2D g2=(Graphics2D)_g;
        int width=getWidth();
        int height=getHeight();
        
        if(isOpaque()) //paint our background color if we are opaque
        {
            _g.setColor(this.getBackground());
            _g.fillRect(0,0,width,height);
        }
        
        if(m_grid_visible && m_grid_color!=null)
        {
            _g.setColor(m_grid_color);
            PaintGrid(_g);
        }
        
        //Draw the zero level dB line
        _g.setColor(m_zero_db_line_color);
        int line_y=dB_to_Y(0);
        _g.drawLine(0,line_y,width,line_y);
        
        //paint each curve
        for(int c=0;c<m_curves.length;c++)
        {
            if(m_curves[c]!=null)
                m_curves[c].paint(g2,width,height);
        }
    }
    
    private static double FloorLog10(double x)
    {
        // This rounds down to one significant digit, so 347 gives 300.
        double div=Math.pow(10,Math.floor(Log10(x)));
        return div*Math.floor(x/div);
    }
    
    private static double CeilLog10(double x)
    {
        double div=Math.pow(10,Math.floor(Log10(x)));
        return div*Math.ceil(x/div);
    }
    
    private static double RoundLog10(double x)
    {
        double div=Math.pow(10,Math.floor(Log10(x)));
        return div*Math.round(x/div);
    }
    
    private void PaintGrid(Graphics _g)
    {
        int width=getWidth();
        int height=getHeight();
        
        float db_step=6;    /*Hard coded*/
        // The lines are stepped outward from 0 dB in 6 dB steps, so they stay aligned to 0
        // whatever the range is. Both loops draw the 0 dB line.
        for(float db=0;db<m_upper_dB;db+=db_step)
        {
            if(db>m_upper_grid_dB)
                continue;
                
            int p=dB_to_Y(db);
            _g.drawLine(0,p,width,p);
        }
        for(float db=0;db>m_lower_dB;db-=db_step)
        {
            if(db<m_lower_grid_dB)
                continue;
                
            int p=dB_to_Y(db);
            _g.drawLine(0,p,width,p);
        }
        
        /* vertical gridlines are drawn by frequency multiples */
        double lower_freq_exp=Math.floor(Log10(m_lower_freq));
        double upper_freq_exp=Math.floor(Log10(m_upper_freq));
        // This draws the 1 to 9 multiples for each decade, starting at the decade below
        // m_lower_freq. The decade that holds m_upper_freq is skipped, so with an upper limit of
        // 22000 no line is drawn at 20000.
        for(double x=lower_freq_exp;x<upper_freq_exp;x++)
        {
            for(double y=1.0f;y<10.0f;y++)
            {
                double freq=Math.pow(10.0,x)*y;
                if(freq<m_lower_grid_freq || freq>m_upper_grid_freq)
                    continue;
                int p=Freq_to_X((float)freq);
                _g.drawLine(p,0,p,height);
            }
        }
    }
    
    /**
     * Linearly interpolates a point from an array of data
     */
    private float Interpolate(float index,float[] data)
    {
        // The index is clamped at both ends, so a handle at the far right edge reads the last
        // point.
        int points=data.length-1;
        int left_index=(int)Math.floor(index);
        int right_index=(int)Math.ceil(index);
        float frac=index-(float)left_index;
        
        if(left_index<0)
            left_index=0;
        else if(left_index>points)
            left_index=points;
        
        if(right_index<0)
            right_index=0;
        else if(right_index>points)
            right_index=points;
        
        return data[left_index] + frac * (data[right_index]-data[left_index]);
    }

    private int Freq_to_X(float freq)
    {
        return Freq_to_X(freq,m_lower_freq,m_upper_freq,getWidth());
    }

    private int Freq_to_X(float freq,float lower_freq,float upper_freq,int width)
    {
        //convert to log space
        double x=Math.log(freq);
        double start=Math.log(lower_freq);
        double end=Math.log(upper_freq);
        
        // The truncation toward zero rounds positions just left of the range to x=0.
        return (int)(((x-start)/(end-start))*(double)width);
    }

    private float X_to_Freq(int x)
    {
        return X_to_Freq(x,getWidth(),m_lower_freq,m_upper_freq);
    }

    private float X_to_Freq(int x,int width,float lower_freq,float upper_freq)
    {
        double start=Math.log(lower_freq);
        double end=Math.log(upper_freq);
        // This is the inverse of Freq_to_X, without its rounding, so a dragged handle may land a
        // fraction off the cursor.
        double fraction=(float)x/(float)width;
        double x0=fraction*(end-start)+start;
        
        return (float)Math.exp(x0);
    }
    
    //converts dB to pixel position
    private int dB_to_Y(float db)
    {
        return dB_to_Y(db,m_lower_dB,m_upper_dB,getHeight());
    }
    
    //converts dB to pixel position
    private int dB_to_Y(float db,float lower_dB,float upper_dB,int height)
    {
        // Y grows downward, so upper_dB maps to 0 and lower_dB maps to height.
        return (int)((float)height*(1.0f-(db-lower_dB)/(upper_dB-lower_dB)));
    }

    private float Y_to_dB(int y)
    {
        return Y_to_dB(y,getHeight(),m_lower_dB,m_upper_dB);
    }

    private float Y_to_dB(int y,int height,float lower_dB,float upper_dB)
    {
        return ((1.0f-(float)y/(float)height)*(upper_dB-lower_dB)+lower_dB);
    }

    /**
     * Called when the mouse button is pressed.  If there is a band near the point where the
     * pressing occurred, it is selected for dragging.  If there is no band selected (or not close
     * enough) the selected band is de-selected (-1).
     */
    public void mousePressed(MouseEvent event)
    {
        //any button other than the first toggles the grid
        if(event.getButton()!=MouseEvent.BUTTON1)
            SetGridVisible(!m_grid_visible);
        
        //location of minimum distance point
        int min_dist=-1;
        int min_index=-1;
        int min_curve=-1;
        int selected_dist=-1;
        boolean selected_found=false;
        
        Point point=event.getPoint(); //mouse position
        
        //Check each curve
        for(int c=0;c<m_curves.length;c++)
        {
            Curve curve=m_curves[c];
            if(curve==null)
                continue;
                
            //find the closest band to the mouse position (and the currently selected band)
            for(int i=0;i<curve.m_bands.length;i++)
            {
                EQBand band=curve.m_bands[i];
                int dist=((point.x-curve.m_band_points[i].x)*(point.x-curve.m_band_points[i].x))+((point.y-curve.m_band_points[i].y)*(point.y-curve.m_band_points[i].y));
                if(dist<min_dist || min_dist<0)
                {
                    //found the selected band (multiple bands can be at the same place)
                    if(c==m_selected_curve && i==m_selected_band)
                    {
                        selected_dist=dist;
                        selected_found=true;
                    }
                    else //If not selected, select it if it that it closer (greedy)
                    {
                        min_dist=dist;
                        
                        min_index=i;
                        min_curve=c;
                    }
                }
            }
        }
        
        //Reset the band if it is too far away
        if(min_dist>25)
            min_index=-1;
            
        //Forget the selected band if it is too far away
        if(selected_dist>25)
            selected_found=false;
    
        //choose the selected band, if it is close enough
        if(min_index==-1 && selected_found)
        {
            min_curve=m_selected_curve;
            min_index=m_selected_band;
        }
    
        //Tell the callback for the band selected
        if(m_handler!=null)
            m_handler.OnEQBandSelected(min_curve,min_index);
        
        //start dragging if we have a selected band
        m_dragging_band=min_index!=-1;
    }

    /**
     * Stop dragging on an EQ band
     */
    public void mouseReleased(MouseEvent e)
    {
        m_dragging_band=false;
    }

    /**
     * During dragging, this function calls the callback with the current position
     * of the selected band
     */
    public void mouseDragged(MouseEvent e)
    {
        //dragging over a selected band, call callback
        if(m_dragging_band && m_handler!=null)
        {
            float freq=X_to_Freq(e.getX());
            float db=Y_to_dB(e.getY());
            m_handler.OnEQBandDragged(m_selected_curve,m_selected_band,freq,db);
        }
    }
    
    
    public void mouseEntered(MouseEvent e)
    {
    }
    
    public void mouseExited(MouseEvent e)
    {
    }
    
    public void mouseClicked(MouseEvent e)
    {
    }
    
    public void mouseMoved(MouseEvent e)
    {
    }


    /**
     *  Used to inform the EQ user when bands are selected, or when
     *  the mouse is draggin over a band.
     */
    public static interface EQCurveDisplayHandler
    {
        /**
         * Called when a band has been selected (the mouse is pressed, and a band is
         * nearby.  Selecting a band automatically starts it to be dragged around.)
         */
        public void OnEQBandSelected(int curve,int band);
        
        /**
         * Called while the selected band is being dragged, with the frequency
         * and gain at the mouse position.
         */
        public void OnEQBandDragged(int curve,int band,float freq,float db);
    }
}
