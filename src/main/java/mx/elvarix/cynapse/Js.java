/*
 * Builds JavaScript expressions for a WebView to evaluate, each wrapped in an immediately invoked
 * function so that evaluation yields one value. The constant strings do four jobs: summarize the
 * page as JSON, test for a visible password field, install listeners that capture credentials, and
 * read and remove the captured pair under the sessionStorage key '__cyn_cap'. TOMAR only finds
 * something after VIGILAR's listeners have fired on that page, and VIGILAR sets a window flag so
 * repeated injection adds no duplicate listeners. The methods embed Java arguments through
 * JSONObject.quote as string literals passed as parameters. Everywhere, "visible" means
 * offsetParent is non-null.
 */
package mx.elvarix.cynapse;

import org.json.JSONObject;

/** Fragmentos JavaScript que se inyectan en el WebView. Cada uno es una *expresión* que devuelve un valor. */
final class Js {
    private Js() {}

    /**
     * Lee la página: título, URL, enlaces, botones, campos del formulario y texto visible
     * (recortado). Devuelve todo como JSON.
     */
    static final String LEER =
        "(function(){"
      + "function vis(e){return e&&e.offsetParent!==null;}"
      + "function txt(e){return (e.innerText||e.value||e.getAttribute('aria-label')||e.title||'')"
      + ".replace(/\\s+/g,' ').trim().slice(0,80);}"
      + "var en=[].slice.call(document.querySelectorAll('a[href]')).filter(vis)"
      + ".map(function(a){return[txt(a),a.href];}).filter(function(x){return x[0];}).slice(0,80);"
      + "var bo=[].slice.call(document.querySelectorAll('button,input[type=submit],input[type=button],[role=button]')).filter(vis).map(txt).filter(Boolean).slice(0,40);"
      + "var ca=[].slice.call(document.querySelectorAll('input,textarea,select')).filter(function(e){return vis(e)&&e.type!=='hidden';}).map(function(e){"
      + "var l=e.labels&&e.labels[0]?e.labels[0].innerText.trim():'';"
      + "return {etiqueta:l||e.placeholder||e.getAttribute('aria-label')||e.name||e.id||'',tipo:e.type||e.tagName.toLowerCase(),"
      + "valor:e.type==='password'?'(oculto)':(e.value||'').slice(0,60)};}).slice(0,40);"
      + "return JSON.stringify({titulo:document.title,url:location.href,texto:(document.body?document.body.innerText:'').slice(0,25000),enlaces:en,botones:bo,campos:ca});"
      + "})()";

    /** Busca los campos usuario/contraseña y los rellena, disparando input/change para el framework. */
    static String rellenar(String usuario, String clave) {
        // The username field is found relative to the password field. The script takes the first
        // visible password input, then walks backwards through all inputs in document order to the
        // nearest visible text, email or tel input. If none is found, it falls back to the first
        // visible input with autocomplete=username, type email, or a name containing user, login
        // or correo, matched case-insensitively. poner calls the native value setter from
        // HTMLInputElement.prototype instead of assigning e.value, then fires bubbling input and
        // change events so framework-bound fields see the new value. The username is written only
        // when both a field and a non-empty u exist. The result is true if either field was found.
        return "(function(u,p){"
          + "function vis(e){return e&&e.offsetParent!==null;}"
          + "function poner(e,v){var s=Object.getOwnPropertyDescriptor(HTMLInputElement.prototype,'value').set;"
          + "s.call(e,v);e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));}"
          + "var ps=[].slice.call(document.querySelectorAll('input[type=password]')).filter(vis);"
          + "var ins=[].slice.call(document.querySelectorAll('input'));"
          + "var uf=null;"
          + "if(ps.length){"
          + " var i=ins.indexOf(ps[0]);"
          + " for(var k=i-1;k>=0;k--){var t=(ins[k].type||'text').toLowerCase();"
          + "  if(vis(ins[k])&&['text','email','tel'].indexOf(t)>=0){uf=ins[k];break;}}"
          + "}"
          + "if(!uf){uf=[].slice.call(document.querySelectorAll('input[autocomplete=username],input[type=email],input[name*=user i],input[name*=login i],input[name*=correo i]')).filter(vis)[0];}"
          + "if(uf&&u)poner(uf,u);"
          + "if(ps.length)poner(ps[0],p);"
          + "return ps.length>0||!!uf;"
          + "})(" + JSONObject.quote(usuario) + "," + JSONObject.quote(clave) + ")";
    }

    /** Clic en el elemento del selector o, si no lo hay, en el candidato cuyo texto coincide (botones, enlaces, etiquetas). */
    static String clic(String texto, String selector) {
        // A selector takes priority; an invalid one throws inside try and is swallowed, leaving el
        // null so text matching runs. Text matching lowercases and trims, first looking for an
        // exact match against innerText, value or aria-label with whitespace collapsed, then for
        // the first candidate whose text merely contains it. Example: t "Enviar" picks a button
        // reading exactly "Enviar" over an earlier link "Enviar comentario". Null arguments become
        // empty strings, so with both empty the not-found message is returned. The element is
        // scrolled to the center before clicking.
        return "(function(t,s){"
          + "function vis(e){return e&&e.offsetParent!==null;}"
          + "var el=null;"
          + "if(s){try{el=document.querySelector(s);}catch(e){}}"
          + "if(!el&&t){"
          + " var tl=t.toLowerCase().trim();"
          + " var c=[].slice.call(document.querySelectorAll('a,button,input[type=submit],input[type=button],[role=button],[onclick],label,summary')).filter(vis);"
          + " el=c.filter(function(e){return (e.innerText||e.value||e.getAttribute('aria-label')||'').replace(/\\s+/g,' ').trim().toLowerCase()===tl;})[0]"
          + "   ||c.filter(function(e){return (e.innerText||e.value||e.getAttribute('aria-label')||'').toLowerCase().indexOf(tl)>=0;})[0];"
          + "}"
          + "if(!el)return 'No encontré ese elemento en la página.';"
          + "el.scrollIntoView({block:'center'});el.click();"
          + "return 'Clic en: '+((el.innerText||el.value||el.tagName)+'').trim().slice(0,80);"
          + "})(" + JSONObject.quote(texto == null ? "" : texto) + "," + JSONObject.quote(selector == null ? "" : selector) + ")";
    }

    /**
     * Escribe texto en el campo cuyo selector, etiqueta, placeholder o nombre coincide, y opcionalmente
     * envía el formulario (o simula la tecla Enter si no hay formulario). Los campos de contraseña se
     * rechazan por seguridad.
     */
    static String escribir(String campo, String valor, boolean enviar) {
        // c is first tried as a CSS selector. A missing or hidden match falls back to visible
        // inputs, textareas, selects and contenteditable elements, compared by label text,
        // placeholder, aria-label, name or id, exact match first, then substring. The value is set
        // through the prototype setter matching the tag, or through innerText for contenteditable,
        // and then input and change events fire. With env true, requestSubmit is preferred because
        // it runs validation and fires submit, which VIGILAR's listener catches; form.submit is
        // the fallback. Without a form, an Enter keydown is dispatched on the element. enviar is
        // concatenated as a bare true/false literal.
        return "(function(c,v,env){"
          + "function vis(e){return e&&e.offsetParent!==null;}"
          + "var el=null;"
          + "try{el=document.querySelector(c);}catch(e){}"
          + "if(!el||!vis(el)){"
          + " var cl=c.toLowerCase().trim();"
          + " var ins=[].slice.call(document.querySelectorAll('input,textarea,select,[contenteditable=true]')).filter(vis);"
          + " el=ins.filter(function(e){var l=e.labels&&e.labels[0]?e.labels[0].innerText:'';return [l,e.placeholder,e.getAttribute('aria-label'),e.name,e.id].some(function(x){return x&&x.toLowerCase().trim()===cl;});})[0]"
          + "  ||ins.filter(function(e){var l=e.labels&&e.labels[0]?e.labels[0].innerText:'';return [l,e.placeholder,e.getAttribute('aria-label'),e.name,e.id].some(function(x){return x&&x.toLowerCase().indexOf(cl)>=0;});})[0];"
          + "}"
          + "if(!el)return 'No encontré ese campo.';"
          + "if(el.type==='password')return 'Por seguridad no escribo contraseñas; usa Rellenar.';"
          + "el.focus();"
          + "if(el.isContentEditable){el.innerText=v;}"
          + "else{var pr=el.tagName==='TEXTAREA'?HTMLTextAreaElement.prototype:(el.tagName==='SELECT'?HTMLSelectElement.prototype:HTMLInputElement.prototype);"
          + " Object.getOwnPropertyDescriptor(pr,'value').set.call(el,v);}"
          + "el.dispatchEvent(new Event('input',{bubbles:true}));el.dispatchEvent(new Event('change',{bubbles:true}));"
          + "if(env){if(el.form){if(el.form.requestSubmit)el.form.requestSubmit();else el.form.submit();}"
          + "else{el.dispatchEvent(new KeyboardEvent('keydown',{key:'Enter',code:'Enter',keyCode:13,bubbles:true}));}}"
          + "return 'Escrito en '+(el.name||el.id||el.placeholder||el.tagName);"
          + "})(" + JSONObject.quote(campo) + "," + JSONObject.quote(valor) + "," + enviar + ")";
    }

    /** Hay algún campo de contraseña visible en la página. */
    static final String HAY_LOGIN =
        "(function(){var p=[].slice.call(document.querySelectorAll('input[type=password]')).filter(function(e){return e.offsetParent!==null;});return p.length>0;})()";

    /**
     * Vigila los formularios que envíen una contraseña y, al hacerlo, guarda usuario+contraseña
     * en sessionStorage y avisa a la app nativa (CYNAPSE_NATIVO.revisar).
     * Captura por "submit", por click en botón y por Enter en un campo de entrada.
     */
    static final String VIGILAR =
        "(function(){"
      + "if(window.__cynVig)return;window.__cynVig=1;"
      + "function vis(e){return e&&e.offsetParent!==null;}"
      + "function usuario(p){var ins=[].slice.call(document.querySelectorAll('input'));var i=ins.indexOf(p);"
      + " var u=null;for(var k=i-1;k>=0;k--){var t=(ins[k].type||'text').toLowerCase();"
      + "  if(vis(ins[k])&&['text','email','tel'].indexOf(t)>=0){u=ins[k];break;}}"
      + " if(!u)u=document.querySelector('input[autocomplete=username],input[type=email]');"
      + " return u?u.value:'';}"
      + "function cap(){var p=[].slice.call(document.querySelectorAll('input[type=password]')).filter(function(e){return vis(e)&&e.value;});"
      + " if(!p.length)return;var d={u:usuario(p[0]),p:p[0].value};"
      + " try{sessionStorage.setItem('__cyn_cap',JSON.stringify(d));}catch(e){}"
      + " try{window.CYNAPSE_NATIVO&&CYNAPSE_NATIVO.revisar();}catch(e){}}"
      + "document.addEventListener('submit',cap,true);"
      + "document.addEventListener('click',function(ev){var t=ev.target&&ev.target.closest&&ev.target.closest('button,input[type=submit],[role=button]');if(t)setTimeout(cap,0);},true);"
      + "document.addEventListener('keydown',function(ev){if(ev.key==='Enter'&&ev.target&&ev.target.tagName==='INPUT'){cap();}},true);"
      + "})()";

    /** Recupera y borra el acceso capturado por VIGILAR (devuelve {u,p} como JSON o '' si no hay). */
    static final String TOMAR =
        "(function(){try{var v=sessionStorage.getItem('__cyn_cap');sessionStorage.removeItem('__cyn_cap');return v||'';}catch(e){return '';}})()";
}
